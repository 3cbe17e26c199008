package app.radio.core.di

import app.analytics.Analytics
import app.chart.ChartViewModel
import app.di.AlbumRepositoryFactory
import app.di.CacheServiceDefinition
import app.di.ChartMapperFactory
import app.di.ChartRepositoryFactory
import app.di.ConnectivityCheckerFactory
import app.di.ContentRepositoryFactory
import app.di.DatabaseFactory
import app.di.EmptyModelDefinition
import app.di.EpisodeRepositoryFactory
import app.di.ErrorHandlerFactory
import app.di.FileStorageFactory
import app.di.FragmentDefinition
import app.di.GenreRepositoryFactory
import app.di.LikesRepositoryFactory
import app.di.ListenerDefinition
import app.di.LocalCacheSourceFactory
import app.di.NavigationDefinition
import app.di.NewsRepositoryFactory
import app.di.OkPresenterDefinition
import app.di.PlayerControllerFactory
import app.di.PodcastRepositoryFactory
import app.di.PreferencesFactory
import app.di.ScreenDefinition
import app.di.SettingsStoreFactory
import app.di.ShowRepositoryFactory
import app.di.VideoRepositoryFactory
import app.di.ViewModelDefinition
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
    single(definition = PreferencesFactory)
    single(definition = DatabaseFactory)
    single(definition = ErrorHandlerFactory)
    single { PlayerController(get()) }
    single { KissDownloadManager(androidContext(), get()) }
    single(definition = EmptyModelDefinition) bind Analytics::class
    single(definition = EpisodeRepositoryFactory)
    single(definition = GenreRepositoryFactory)

    // Repositories
    single(definition = ContentRepositoryFactory)
    single { SongRepository(get()) }
    single(definition = AlbumRepositoryFactory)
    single(definition = VideoRepositoryFactory)
    single(definition = LikesRepositoryFactory)
    factory(definition = NewsRepositoryFactory)
    factory(definition = ShowRepositoryFactory)
    factory(definition = ChartRepositoryFactory)
    factory(definition = PodcastRepositoryFactory)

    // View models
    viewModel { NavigationViewModel(get()) }
    viewModel { app.image.request.PlayerViewModel(get()) }
    viewModel { app.kisstwo.PlayerViewModel(get(), get()) }
    viewModel { ChartViewModel(get(), get()) }
    viewModel { PodcastListViewModel(get()) }
    viewModel { PodcastDetailsViewModel(get(), get(), get()) }
    viewModel { KissOneVideoViewModel(get()) }
    viewModel(definition = PlayerControllerFactory)
    viewModel(definition = ChartMapperFactory)
    viewModel(definition = CacheServiceDefinition)
    viewModel(definition = ConnectivityCheckerFactory)
    viewModel(definition = FileStorageFactory)
    viewModel(definition = FragmentDefinition)
    viewModel(definition = ScreenDefinition)
    viewModel(definition = ListenerDefinition)
    viewModel(definition = ViewModelDefinition)
    viewModel(definition = NavigationDefinition)
    viewModel(definition = OkPresenterDefinition)
    viewModel(definition = SettingsStoreFactory)
    viewModel(definition = LocalCacheSourceFactory)
}
