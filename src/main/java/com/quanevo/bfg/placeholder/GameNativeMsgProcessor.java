/*
 * Thread-safe queue of messages from Java to the native game. Any thread pushes an ID with zero,
 * one or two string arguments under a lock, and processMessages drains the queue in arrival order
 * by calling the GameCoreLib onMessage variant that matches the argument count, then clears it.
 * IAPPurchaseState turns billing response codes into the purchase states sent with purchase
 * results.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

import com.quanevo.bfg.placeholder.billing.Billing;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class GameNativeMsgProcessor
{
	//
	public static final int	EMsgGameUnlocked			= 1000;
	public static final int	EMsgBackPressed				= 1001;
	public static final int	EMsgBFG_onCreate			= 2000;
	public static final int	EMsgBFG_ColdStart			= 2001;
	public static final int	EMsgBFG_SplashComplete		= 2002;
	public static final int	EMsgBFG_CheckRateGame		= 3000;
	public static final int	EMsgBFG_IAPItemDetailsRequestResult = 5000;
	public static final int	EMsgBFG_OnPurchaseItemResult = 6000;
	public static final int	EMsgBFG_OnRedeemCodeResult = 7000;
	public static final int EMsgBFG_OnVideoAdsShowed = 8000;

	//
	private class Message
	{
		int				m_nID;
		ArrayList<String>	m_vArgs;

		private Message( int nID )
		{
			m_nID   = nID;
			m_vArgs = new ArrayList<String>();
		}
	};
	
	/**
	 * Guarded by m_mutex; pushes append here and processMessages empties it.
	 */
	private ArrayList<Message>	m_vMessages = new ArrayList<Message>();
	private final ReentrantLock	m_mutex     = new ReentrantLock();
	
	public void pushMessage( int nID )
	{
		pushMessage( new Message(nID) );
	}
	public void pushMessage( int nID, String data_text )
	{
		Message msg = new Message(nID);
		msg.m_vArgs.add( data_text );
		pushMessage( msg );
	}
	public void pushMessage( int nID, String data_text_1, String data_text_2 )
	{
		Message msg = new Message(nID);
		msg.m_vArgs.add( data_text_1 );
		msg.m_vArgs.add( data_text_2 );
		pushMessage( msg );
	}

	/**
	 * Lock errors are logged rather than thrown, so a push never fails for the caller; the message
	 * is then lost.
	 */
	public void pushMessage( Message msg )
	{
		try
		{
			m_mutex.lock();
			try
			{
				m_vMessages.add( msg );
			}
			finally
			{
				m_mutex.unlock();
			}
		}
		catch( Exception ex )
		{
			Log.e( "App", "Exception: " + Log.getStackTraceString(ex) );
		}
	}

	/**
	 * Holds the lock while calling into native code, so pushes from other threads wait until the
	 * drain ends. The lock is reentrant, so a push from a native callback on the same thread
	 * succeeds; the loop re-reads size on each pass, so such a message is dispatched in this same
	 * drain before clear.
	 */
	public void processMessages()
	{
		try
		{
			m_mutex.lock();
			try
			{
				for( int m = 0; m != m_vMessages.size(); m++ )
				{
					Message msg = m_vMessages.get(m);

					// A message with more than two arguments matches no case and is skipped
					// silently.
					switch( msg.m_vArgs.size() )
					{
						case 0:
						{
							GameCoreLib.onMessage( msg.m_nID );
							break;
						}

						case 1:
						{
							GameCoreLib.onMessage1( msg.m_nID, msg.m_vArgs.get(0) );
							break;
						}

						case 2:
						{
							GameCoreLib.onMessage2( msg.m_nID, msg.m_vArgs.get(0), msg.m_vArgs.get(1) );
							break;
						}
					}
				}

				// Cleared only after every message has been dispatched; an exception thrown
				// mid-loop skips the clear, so the messages are dispatched again on the next call.
				m_vMessages.clear();
			}
			finally
			{
				m_mutex.unlock();
			}
		}
		catch( Exception ex )
		{
			Log.e( "App", "Exception: " + Log.getStackTraceString(ex) );
		}
	}
	
	public static class IAPPurchaseState
	{
		public static final int E_SUCCESS = 10;
		public static final int E_FAILURE = 11;
		public static final int E_RESTORED = 12;
		public static final int E_UNKNOWN = -1;

		/**
		 * Two billing codes count as success, restored maps to E_RESTORED, and every other code,
		 * including unknown ones, becomes E_FAILURE; E_UNKNOWN is never returned here.
		 */
		public static int FromInAppBillingResponceCodeToAPPurchaseState(int responceCode)
		{
			int result = 0;
			switch (responceCode)
			{
				case Billing.IInAppBillingResponceCode.RESULT_OK:
				case Billing.IInAppBillingResponceCode.RESULT_ITEM_ALREADY_OWNED:
					result = IAPPurchaseState.E_SUCCESS;
					break;

				case Billing.IInAppBillingResponceCode.RESULT_ITEM_RESTORED:
					result = IAPPurchaseState.E_RESTORED;
					break;

				default:
					result = IAPPurchaseState.E_FAILURE;
					break;
			}
			return result;
		}
	}
}
