/*
 * Shows a plain text list of news messages fetched from the back end, picking one of two endpoints
 * from the route argument. The view is a bare ListView. Once it exists, the request runs on the IO
 * scheduler and its answer fills the list on the main thread, and tapping a row opens that entry's
 * link if it has one. Failures are only logged, which leaves the list empty.
 */
package launcher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.network2.NotificationApi
import app.network2.UserApi
import com.garviria.renrenex.helpers.PathRouteService
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logWarning
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import network.pcRetrofit
import retrofit2.Retrofit

/**
 * The news list of the menu: everyone's news ([Route.GlobalNews]) or the signed-in user's
 * notifications ([Route.Notification]), as the "extra_route_path" argument names. Tapping an entry
 * with a link opens it through [PathRouteService].
 */
class NavigationFragment : Fragment() {

    enum class Route { GlobalNews, Notification }

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view as ListView
        // A missing argument falls back to GlobalNews, while an unknown name makes valueOf throw.
        val route = Route.valueOf(requireArguments().getString("extra_route_path", Route.GlobalNews.name))
        val retrofit = ServiceLocator.getQualified(Retrofit::class.java, pcRetrofit)
        val request = when (route) {
            Route.GlobalNews -> retrofit.create(NotificationApi::class.java).getNotifications("user", "0")
            Route.Notification -> retrofit.create(UserApi::class.java).getUserNotifications("user", "0")
        }
        disposables.add(
            request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val notifications = response.notifications
                    list.adapter = ArrayAdapter(
                        list.context,
                        android.R.layout.simple_list_item_1,
                        notifications.map { it.message }
                    )
                    // The rows are built from the same list in the same order, so position indexes
                    // the tapped notification, and entries without a link ignore the tap.
                    list.setOnItemClickListener { _, _, position, _ ->
                        notifications[position].link?.let {
                            requireContext().startService(PathRouteService.createIntent(it))
                        }
                    }
                }, { error ->
                    logWarning("news list failed: ${error.message}")
                })
        )
    }

    override fun onDestroyView() {
        // Unlike dispose, clear cancels the pending request yet leaves the container usable when
        // the same fragment creates a new view.
        disposables.clear()
        super.onDestroyView()
    }
}
