/*
 * Builds a ScheduleViewModel for Koin by resolving ScheduleRepository from the scope, as a plain
 * object usable wherever a (Scope, DefinitionParameters) lambda is expected.
 */
package app.di

import app.repository.ScheduleRepository
import app.schedule.ScheduleViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ScheduleViewModelDefinition : (Scope, DefinitionParameters) -> ScheduleViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ScheduleViewModel {
        return ScheduleViewModel(scope.get<ScheduleRepository>())
    }
}
