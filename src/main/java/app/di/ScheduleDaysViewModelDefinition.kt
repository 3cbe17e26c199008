/*
 * Koin definition for ScheduleDaysViewModel, built with no constructor arguments, so neither the
 * scope nor the parameters are used.
 */
package app.di

import app.schedule.ScheduleDaysViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ScheduleDaysViewModelDefinition : (Scope, DefinitionParameters) -> ScheduleDaysViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ScheduleDaysViewModel {
        return ScheduleDaysViewModel()
    }

}
