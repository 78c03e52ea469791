/*
 * Keeps one Socket.IO connection in a companion field shared by every instance, and identifies the
 * stored user to the server. Construction parses the user from Hawk and builds the socket on first
 * use. If the socket is not connected, it registers lifecycle listeners before connecting. The
 * result callback then reports true or false when the first get_user_info reply arrives, or true
 * at once if the socket is already connected. onDriverMoved turns each driver_moved payload into a
 * LatLng, and disconnect removes these listeners and closes the shared socket.
 */
package com.norsaria.jo3an.api

import android.content.Context
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.norsaria.jo3an.account.activation.model.RegisterResult
import com.norsaria.jo3an.api.base.BaseApi
import com.orhanobut.hawk.Hawk
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.URISyntaxException

class SocketClient(val context: Context, val result: ((Boolean,SocketClient)->Unit)? = null){
    private val SERVER_URL = BaseApi.socketUrl

    private lateinit var user : RegisterResult.Data.User

    init {
        user = Gson().fromJson(Hawk.get<String>("User"), RegisterResult.Data.User::class.java)
        getInstance()?.let {socket->

            if(!socket.connected()) {
                socket.on(Socket.EVENT_CONNECT, Emitter.Listener {
                    Log.e("jo3ann result : ", "connected")

                    // Sent on each connect event, so the server learns the user id again after a
                    // reconnect.
                    mSocket?.emit(
                        "send_user_info",
                        "{\"user_id\":\"${user.id}\"}"
                    )
                }).on("ping1", Emitter.Listener {
                    Log.e("jo3ann result : ", "ping1")
                    mSocket?.emit("pong1")
                }).once("get_user_info", Emitter.Listener {
                    Log.e("jo3ann result : ", "get_user_info" + it.getOrNull(0))

                    if (it.size == 0) {
                        result?.let { it(false, this) }
                    } else {
                        result?.let { it(true, this) }
                    }
                }).on(io.socket.client.Socket.EVENT_RECONNECT_ATTEMPT, Emitter.Listener {
                    Log.e("jo3ann result : ", "EVENT_RECONNECT_ATTEMPT")
                }).on(io.socket.client.Socket.EVENT_DISCONNECT, Emitter.Listener {
                    // Only a close by the server is final; after a lost connection the socket
                    // reconnects by itself and keeps its listeners.
                    if (it.getOrNull(0) == "io server disconnect")
                        disconnect()
                    Log.e("jo3ann result : ", "EVENT_DISCONNECT"+it[0])
                }).on(Socket.EVENT_CONNECT_ERROR, Emitter.Listener {
                    Log.e("jo3ann error : ", Gson().toJson(it))
                })
                // Called last so that the first connect event finds its listener already in place.
                socket.connect()
            }else
                result?.let { it(true, this) }
        }


    }

    /**
     * off(event) drops every listener for that event, including those added by other instances.
     * mSocket is kept, so a later instance reuses the same socket object.
     */
    fun disconnect(){
        mSocket?.off(Socket.EVENT_CONNECT)
        mSocket?.off("driver_moved")
        mSocket?.off("ping1")
        mSocket?.off("get_user_info")

        mSocket?.off(io.socket.client.Socket.EVENT_RECONNECT_ATTEMPT)
        mSocket?.off(io.socket.client.Socket.EVENT_DISCONNECT)
        mSocket?.off(Socket.EVENT_CONNECT_ERROR)
        mSocket?.disconnect()
    }

    fun  onDriverMoved(notify: (driverId:String?, location:LatLng) -> Unit){
        Log.e("jo3ann result : ", "move on")
        // Each call adds another listener. Example: lat "31.95" with long null gives LatLng(31.95,
        // 0.0), while non-numeric text throws NumberFormatException.
        mSocket?.on("driver_moved", Emitter.Listener {
            Log.e("jo3ann result : ", "move :"+it[0].toString())
            if (it.size >= 0) {
                val locationFromProvider = Gson().fromJson(it[0].toString(), LocationFromProvider::class.java)
                notify(locationFromProvider.driver_id,
                    LatLng(locationFromProvider?.lat?.toDouble()?:0.0, locationFromProvider?.long?.toDouble()?:0.0))
            }
        })
    }

    companion object {
        /**
         * Never reset to null, so getInstance builds the socket only once per process.
         */
        private var mSocket: Socket? = null
    }

    private fun getInstance(): Socket? {
        try {
            if (mSocket == null) {
                val options = IO.Options()
                options.timeout = 3000
                mSocket = IO.socket(SERVER_URL, options)
            }
            return mSocket
        } catch (e: URISyntaxException) {
            throw e
        }

    }
}
