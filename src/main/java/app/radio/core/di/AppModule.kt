/*
 * Koin declarations that tell the container how to build each service, repository and view model;
 * get() in the lambdas resolves each constructor argument by its parameter type from the other
 * entries. Entries marked single are built once and handed to every consumer, factory entries are
 * rebuilt on each request, and viewModel entries are built once per ViewModelStore owner and
 * cleared with it.
 */
package app.radio.core.di

import app.analytics.Analytics
import app.chart.ChartViewModel
import app.di.ChartRepositoryFactory
import app.di.DatabaseFactory
import app.di.DetailsViewModelDefinition
import app.di.FirebaseAnalyticsTrackerDefinition
import app.di.KissOneViewModelFactory
import app.di.MigrationViewModelFactory
import app.di.NewsDetailsViewModelDefinition
import app.di.NewsListViewModelDefinition
import app.di.NewsRepositoryFactory
import app.di.PhotoRepositoryFactory
import app.di.PhotosViewModelDefinition
import app.di.PlayerCommanderFactory
import app.di.PodcastRepositoryFactory
import app.di.PosterDetailsViewModelFactory
import app.di.PosterRepositoryFactory
import app.di.PostersViewModelDefinition
import app.di.ScheduleDaysViewModelDefinition
import app.di.ScheduleRepositoryFactory
import app.di.ScheduleViewModelDefinition
import app.di.SettingsStoreFactory
import app.di.SleepTimerViewModelFactory
import app.di.StationRepositoryFactory
import app.di.StatisticsReporterFactory
import app.di.StreamsUpdaterFactory
import app.di.UpdateViewModelFactory
import app.di.VideosRepositoryFactory
import app.di.VideosViewModelFactory
import app.download.KissDownloadManager
import app.navigation.NavigationViewModel
import app.network.ApiClient
import app.podcast.details.PodcastDetailsViewModel
import app.podcast.list.PodcastListViewModel
import app.repository.PlayerController
import app.repository.SongRepository
import app.kissonevideo.KissOneVideoViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The app's one Koin module. Shared infrastructure is single; the repositories whose view models
 * dispose the repository's subscriptions when cleared are factories, so each screen gets a live one.
 */
val appModule = module {

    // Infrastructure
    single { ApiClient(androidContext()) }
    single(definition = SettingsStoreFactory)
    single(definition = DatabaseFactory)
    single(definition = PlayerCommanderFactory)
    // KissOneViewModel and KissOneVideoViewModel both receive this one instance, so a play or stop
    // request from either screen goes to the same playbackManager.
    single { PlayerController(get()) }
    single { KissDownloadManager(androidContext(), get()) }
    // bind also registers this definition under Analytics, so get<Analytics>() returns the same
    // single instance rather than a second tracker.
    single(definition = FirebaseAnalyticsTrackerDefinition) bind Analytics::class
    single(definition = StreamsUpdaterFactory)
    single(definition = StatisticsReporterFactory)

    // Repositories
    single(definition = StationRepositoryFactory)
    // Single, so every KissOneViewModel shares one songsSubject, one lock object for its
    // synchronized prepend, and one disposables set that startUpdates and stopUpdates clear.
    single { SongRepository(get()) }
    single(definition = PosterRepositoryFactory)
    single(definition = ChartRepositoryFactory)
    single(definition = ScheduleRepositoryFactory)
    factory(definition = NewsRepositoryFactory)
    factory(definition = PhotoRepositoryFactory)
    factory(definition = VideosRepositoryFactory)
    factory(definition = PodcastRepositoryFactory)

    // View models
    viewModel { NavigationViewModel(get()) }
    // Two classes share the name PlayerViewModel, so both are written with their packages; Koin
    // keys definitions by class, so they stay separate entries.
    viewModel { app.image.request.PlayerViewModel(get()) }
    // KissTwoFragment resolves this through by viewModel(), which keeps one instance per fragment
    // until the fragment's store is cleared.
    viewModel { app.kisstwo.PlayerViewModel(get(), get()) }
    viewModel { ChartViewModel(get(), get()) }
    viewModel { PodcastListViewModel(get()) }
    viewModel { PodcastDetailsViewModel(get(), get(), get()) }
    // Gets the single PlayerController, the same one whose playbackSubject KissOneViewModel
    // filters for Kiss One playbacks.
    viewModel { KissOneVideoViewModel(get()) }
    viewModel(definition = KissOneViewModelFactory)
    viewModel(definition = VideosViewModelFactory)
    viewModel(definition = ScheduleViewModelDefinition)
    viewModel(definition = SleepTimerViewModelFactory)
    viewModel(definition = PosterDetailsViewModelFactory)
    viewModel(definition = PhotosViewModelDefinition)
    viewModel(definition = DetailsViewModelDefinition)
    viewModel(definition = NewsListViewModelDefinition)
    viewModel(definition = NewsDetailsViewModelDefinition)
    viewModel(definition = PostersViewModelDefinition)
    viewModel(definition = ScheduleDaysViewModelDefinition)
    viewModel(definition = UpdateViewModelFactory)
    viewModel(definition = MigrationViewModelFactory)
}
