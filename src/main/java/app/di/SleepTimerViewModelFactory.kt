/*
 * Koin definition that builds a SleepTimerViewModel from the Android context held by the scope.
 * The definition parameters are ignored.
 */
package app.di

import app.sleeptimer.ui.SleepTimerViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SleepTimerViewModelFactory : (Scope, DefinitionParameters) -> SleepTimerViewModel {

    override fun invoke(scope: Scope, params: DefinitionParameters): SleepTimerViewModel {
        return SleepTimerViewModel(scope.androidContext())
    }
}
