/*
 * Binds to an external handwriting-recognition service by explicit component name and publishes
 * its interface as a StateFlow, so observers can follow the connection as it comes and goes.
 * Construction both binds and starts the service. The two connection callbacks are the only code
 * that writes the flow.
 */
package com.norletor.bindings.magicmarker.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.norletor.bindings.magicmarker.utils.SingletonHolder1
import com.norletor.commonframework.handwritingrecognition.service.IHWRService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

private const val TAG = "HWRServiceClientLegacy"

class HWRServiceClientLegacy(
    context: Context
) {

    /**
     * The companion passes the constructor reference to SingletonHolder1, which supplies the
     * single Context argument.
     */
    companion object : SingletonHolder1<HWRServiceClientLegacy, Context> (::HWRServiceClientLegacy)

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected.
     */
    private val _hwrService = MutableStateFlow<IHWRService?>(null)
    val hwrService: StateFlow<IHWRService?> = _hwrService

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.d(TAG, "HWRService connected")
            // Binding is asynchronous, so collectors should not expect a non-null interface as
            // soon as the constructor returns. The value appears only once this callback has
            // wrapped the raw binder.
            _hwrService.value = IHWRService.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d(TAG, "HWRService disconnected")
            _hwrService.value = null
        }
    }

    init {
        val intent = Intent()
            .setClassName("com.norletor.hwrservice", "com.norletor.hwrservice.HWRService")

        context.bindService(
            intent,
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
        // Starting the service as well as binding it keeps it started apart from this binding.
        // Nothing in this class unbinds or stops it.
        context.startService(intent)
    }
}
