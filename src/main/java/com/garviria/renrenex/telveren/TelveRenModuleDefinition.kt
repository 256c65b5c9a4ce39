/*
 * Registers the backup feature's Koin definitions into a supplied Module: a WorkManager worker, a
 * repository, a remote data source, the Room database, managers, a mapper and view models.
 * Invoking the object with a Module runs defineModule on it. The database single supplies the
 * collage DAO to both the worker and the repository. Each get() is resolved when an instance is
 * created, so the order of declarations here does not matter.
 */
package com.garviria.renrenex.telveren

import androidx.work.WorkerParameters
import com.garviria.renrenex.telveren.domain.CollageRepositoryViewModel
import com.garviria.renrenex.telveren.domain.CollageSelectionManager
import com.garviria.renrenex.telveren.domain.UserAuthManager
import com.garviria.renrenex.telveren.repository.BackupCollageWorker
import com.garviria.renrenex.telveren.repository.BackupDialogView
import com.garviria.renrenex.telveren.repository.CollageBackupRepository
import com.garviria.renrenex.telveren.repository.CollageBannerStore
import com.garviria.renrenex.telveren.repository.TelveRenRepository
import com.garviria.renrenex.telveren.repository.UserRemoteDataSource
import com.garviria.renrenex.telveren.repository.UserRemoteDataSourceImpl
import com.garviria.renrenex.telveren.repository.db.TelveRenDatabase
import com.garviria.renrenex.telveren.viewmodel.TelveRenMapper
import com.garviria.renrenex.telveren.viewmodel.TelveRenViewModel
import com.garviria.renrenex.telveren.viewmodel.TelveRenBackupSelectionViewModel
import com.garviria.renrenex.telveren.viewmodel.TelveRenDeviceViewModel
import com.garviria.renrenex.telveren.viewmodel.TelveRenPagerViewModel
import com.garviria.renrenex.telveren.viewmodel.TelveRenCloudViewModel
import network.ApiClients
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.androidx.workmanager.dsl.worker
import org.koin.core.module.Module
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind

/**
 * A receiver lambda Module.() -> Unit has the same type as Function1<Module, Unit>, so this object
 * can be passed directly as a module declaration.
 */
object TelveRenModuleDefinition : Function1<Module, Unit> {
    override fun invoke(module: Module): Unit = module.defineModule()

    private fun Module.defineModule() {
        // WorkerParameters come from WorkManager when it builds the worker; the other arguments
        // come from the graph.
        worker { (parameters: WorkerParameters) ->
            BackupCollageWorker(get(), parameters, get(), get(), get(), get<TelveRenDatabase>().getCollageDao())
        }
        single<TelveRenRepository> {
            CollageBackupRepository(androidContext(), get(), get(), get<TelveRenDatabase>().getCollageDao(), get(), get())
        }
        single<UserRemoteDataSource> {
            // Two different Retrofit instances are chosen by qualifier, so swapping them would
            // send calls through the wrong client.
            UserRemoteDataSourceImpl(get(ApiClients.webhostRetrofit), get(ApiClients.pcRetrofit), get())
        }
        // bind makes this one CollageBannerStore singleton also answer requests for
        // BackupDialogView.
        singleOf(::CollageBannerStore) bind BackupDialogView::class
        single { TelveRenDatabase.getDatabase(androidContext()) }
        singleOf(::CollageSelectionManager)
        singleOf(::UserAuthManager)
        // factoryOf creates a new mapper on every injection, unlike the singletons around it.
        factoryOf(::TelveRenMapper)
        // Declared as a single rather than viewModelOf, so one instance is shared instead of being
        // scoped to each ViewModelStoreOwner.
        singleOf(::CollageRepositoryViewModel)
        viewModelOf(::TelveRenPagerViewModel)
        viewModelOf(::TelveRenDeviceViewModel)
        viewModelOf(::TelveRenCloudViewModel)
        viewModelOf(::TelveRenBackupSelectionViewModel)
        viewModelOf(::TelveRenViewModel)
    }
}
