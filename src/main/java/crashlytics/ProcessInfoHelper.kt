/*
 * Builds Crashlytics ProcessDetails records that describe the app's processes.
 * getCurrentProcessInfo looks for the calling pid among the running processes that share the app's
 * uid, as reported by ActivityManager. When no match is found, it builds a fallback record from
 * the OS-reported process name with importance 0. In the uid lookup, the default-process flag is
 * set only on entries whose name equals the application's configured process name.
 */
package crashlytics

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails

object ProcessInfoHelper {

    /**
     * Creates a Process Info element for the event.
     *
     * @param processName the process Name.
     * @param pid the pid
     * @param importance the importance of this process
     * @return the process info.
     */
    fun createProcessInfo(processName: String, pid: Int, importance: Int): ProcessDetails {
        return buildProcessInfo(
            processName = processName,
            pid = pid,
            importance = importance,
            isDefaultProcess = false,
        )
    }

    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false,
    ): ProcessDetails {
        return ProcessDetails
            .builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isDefaultProcess)
            .build()
    }

    /**
     * Gets the running processes that share this app's uid
     */
    fun getSameUidProcesses(context: Context): List<ProcessDetails> {
        val uid = context.applicationInfo.uid
        val processName = context.applicationInfo.processName
        // If the service is missing or not an ActivityManager, the safe cast gives null and the
        // result is an empty list.
        val activityManager = context.getSystemService("activity") as? ActivityManager
        return (activityManager?.runningAppProcesses ?: emptyList())
            .filterNotNull()
            .filter { it.uid == uid }
            .map {
                ProcessDetails
                    .builder()
                    .setProcessName(it.processName)
                    .setPid(it.pid)
                    .setImportance(it.importance)
                    .setDefaultProcess(
                        it.processName == processName
                    ).build()
            }
    }

    fun getCurrentProcessInfo(context: Context): ProcessDetails {
        val pid = Process.myPid()
        // The first entry with the current pid wins; an empty or non-matching list falls through
        // to the fallback record below.
        val forPid = getSameUidProcesses(context).firstOrNull { it.pid == pid }
        return forPid ?: buildProcessInfo(
            processName = getCurrentProcessName(),
            pid = pid,
            importance = 0,
            isDefaultProcess = false,
        )
    }

    /**
     * API 33 and up reads the name from Process; otherwise it reads from Application and
     * substitutes an empty string for null.
     */
    private fun getCurrentProcessName(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Process.myProcessName()
        } else {
            Application.getProcessName() ?: ""
        }
    }
}
