/*
 * Builds URLs from a base address and a function name, and sends GET or POST string requests
 * through one shared Volley queue. Both request methods build the URL with constructUrl, fetch the
 * queue lazily and attach the shared retry policy. They then hand the response or error to the
 * caller's callbacks. GET carries the parameters in the query string, while POST passes them
 * through getParams. The Func enum lists names used as funcName.
 */
package com.quanevo.dominiclub

import android.content.Context
import android.net.Uri
import android.util.Log

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import java.util.LinkedHashMap

class ServerHelper {

    companion object staticFields {

        /**
         * The base address is public and mutable, and it is read on each call through serverUrl,
         * so a change affects only later requests.
         */
        var m_serverUrl : String = "https://functions.example"
        /**
         * Shared by every request: an initial timeout of 0 ms with Volley's default retry count
         * and backoff multiplier.
         */
        private val m_retryPolicy : RetryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        /**
         * Null until getQueue first runs, then reused.
         */
        private var m_queue : RequestQueue? = null

        private val serverUrl : String
            get() = m_serverUrl

        // one queue, and so one set of worker threads, for every request of the app
        private fun getQueue(context: Context) : RequestQueue {
            // Using the application context keeps the queue from holding on to the caller's
            // activity.
            return m_queue ?: Volley.newRequestQueue(context.applicationContext).also { m_queue = it }
        }

        private fun constructUrl(funcName : String, params : Map<String, String>) : String {
            val builder = Uri.parse(serverUrl).buildUpon()
            builder.appendPath(funcName)
            // Parameters appear in the map's iteration order; an empty map adds no query string.
            for (param in params) {
                builder.appendQueryParameter(param.key, param.value)
            }

            return builder.build().toString()
        }

        /**
         * Sends a GET to the function URL with the params in the query. Volley delivers callbacks
         * on the main thread by default.
         */
        fun getRequest(
            context: Context,
            funcName : String, params : Map<String, String>,
            onComplete : (String) -> Unit,
            onError : (VolleyError) -> Unit
        ) {
            val url = constructUrl(funcName, params)
            val queue = getQueue(context)
            val stringRequest = StringRequest(
                Request.Method.GET,
                url,
                Response.Listener<String> { response -> onComplete(response) },
                Response.ErrorListener { error -> onError(error) }
            )
            stringRequest.retryPolicy = m_retryPolicy
            queue.add(stringRequest)
        }

        /**
         * Posts to the bare function URL and logs the response or error under debug tags before
         * forwarding it to the caller's callbacks.
         */
        fun postRequest(
            context: Context,
            funcName: String, params: Map<String, String>,
            onComplete: (String) -> Unit,
            onError : (VolleyError) -> Unit
        ) {
            // Parameters are sent in the request body, not in the URL
            val url = constructUrl(funcName, LinkedHashMap<String, String>())
            val queue = getQueue(context)
            // An anonymous subclass is used because StringRequest supplies POST form parameters
            // only through an overridden getParams.
            val stringRequest = object : StringRequest(
                Request.Method.POST,
                url,
                Response.Listener<String> { response ->
                    Log.d("Response", response)
                    onComplete(response)
                },
                Response.ErrorListener { error ->
                    Log.d("Error.Response", error.localizedMessage ?: "Response error")
                    onError(error)
                }
            ) {
                override fun getParams(): Map<String, String> {
                    return params
                }
            }

            stringRequest.retryPolicy = m_retryPolicy
            queue.add(stringRequest)
        }
    }

    /**
     * Server function names passed as funcName; for example, ADD_RES.funcName is addRes, which
     * gives the URL <base>/addRes.
     */
    enum class Func(val funcName : String) {
        GET_DOMINI_CLUB_CONFIG("getDominiClubConfig"),
        GET_USER_INFO("getUserInfo"),
        SET_START_RES("setStartRes"),
        ADD_RES("addRes"),
        SUB_RES("subRes")
    }
}
