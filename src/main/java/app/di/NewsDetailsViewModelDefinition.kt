/*
 * Supplies Koin with a NewsDetailsViewModel wired to the NewsRepository resolved from the scope;
 * definition parameters are not read, so any passed are dropped.
 */
package app.di

import app.news.details.NewsDetailsViewModel
import app.repository.NewsRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object NewsDetailsViewModelDefinition : (Scope, DefinitionParameters) -> NewsDetailsViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NewsDetailsViewModel {
        return NewsDetailsViewModel(scope.get<NewsRepository>())
    }
}
