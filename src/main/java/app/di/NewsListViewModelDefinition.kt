/*
 * Creates a NewsListViewModel for Koin from the scope's NewsRepository, the same dependency type
 * the news details definition resolves; parameters are unused.
 */
package app.di

import app.news.list.NewsListViewModel
import app.repository.NewsRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object NewsListViewModelDefinition : (Scope, DefinitionParameters) -> NewsListViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NewsListViewModel {
        return NewsListViewModel(scope.get<NewsRepository>())
    }
}
