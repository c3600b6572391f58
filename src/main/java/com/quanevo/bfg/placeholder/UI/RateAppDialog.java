/*
 * Dialog fragment that asks the player to rate the app. Each time the dialog is built, it
 * increments a rating counter in the game activity's shared preferences. Each of the three buttons
 * sends an analytics event with its choice and then cancels the dialog; the first-time event is
 * used when the counter is 1. The yes button also calls the activity's rateApp, and the never
 * button increments a separate never_rate_dialog counter.
 */
package com.quanevo.bfg.placeholder.UI;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quanevo.bfg.placeholder.AppAnalytics.Events.RatingEvent;
import com.quanevo.bfg.placeholder.AppAnalytics.Events.RatingFirstTimeEvent;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.cc5.R;

public class RateAppDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder uses the static game activity, while the layout is inflated from the
        // fragment's host activity.
        final GameActivity activity = GameActivity.getGameActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.rate_dialog, null);
		
		builder.setView(view);

		TextView textView = view.findViewById(R.id.rate_dialogText);
		textView.setText(R.string.rate_my_app_dialog_title_label);

        // The counter is raised before any button is pressed, so on the first showing
        // sendRateEvent reads 1; apply writes to disk asynchronously, but the in-memory value
        // changes at once.
        int rate_cnt = GameActivity.m_SharedPreferences.getInt(GameActivity.m_RateCount, 0);
        rate_cnt++;
        SharedPreferences.Editor editor = GameActivity.m_SharedPreferences.edit();
        editor.putInt(GameActivity.m_RateCount, rate_cnt);
        editor.apply();

        Button btnOk = view.findViewById(R.id.rate_dialog_btn_ok);
        Button btnCancel = view.findViewById(R.id.rate_dialog_btn_cancel);
        Button btnDontAsk = view.findViewById(R.id.rate_dialog_btn_dont_ask);

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendRateEvent(RatingEvent.EVENT_PARAM_RATE_YES);
                activity.rateApp();
                RateAppDialog.this.getDialog().cancel();
            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendRateEvent(RatingEvent.EVENT_PARAM_RATE_NO);

                RateAppDialog.this.getDialog().cancel();
            }

        });

        btnDontAsk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendRateEvent(RatingEvent.EVENT_PARAM_RATE_NEVER);

                int never_dlg_cnt = GameActivity.m_SharedPreferences.getInt("never_rate_dialog", 0);
                never_dlg_cnt++;
                SharedPreferences.Editor editor = GameActivity.m_SharedPreferences.edit();
                editor.putInt("never_rate_dialog", never_dlg_cnt);
                // commit writes synchronously, unlike the apply used for the rating counter.
                editor.commit();

                RateAppDialog.this.getDialog().cancel();

            }

        });

        return builder.create();
	}

    /**
     * Example: on the first showing the counter becomes 1, so any button sends
     * Rating.WindowFirstTime; on the second showing it is 2, and Rating.WindowLater is sent.
     */
    private void sendRateEvent(String a_srChoise){
        int rate_cnt = GameActivity.m_SharedPreferences.getInt(GameActivity.m_RateCount, 0);
        if (rate_cnt == 1){
            (new RatingFirstTimeEvent(a_srChoise)).sendEvent();
        } else {
            (new RatingEvent(a_srChoise)).sendEvent();
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The window exists only once the activity is created, so window animations are set here,
		// using the same style that getTheme returns.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.MyAnimation_Window;
	}

	@Override
	public int getTheme() {
		return R.style.MyAnimation_Window;
	}
}
