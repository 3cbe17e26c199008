/*
 * Koin definition whose each invoke constructs a fresh FirebaseAnalyticsTracker with no
 * dependencies, reading neither the scope nor the parameters.
 */
package app.di

import app.analytics.FirebaseAnalyticsTracker
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FirebaseAnalyticsTrackerDefinition : (Scope, DefinitionParameters) -> FirebaseAnalyticsTracker {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FirebaseAnalyticsTracker {
        return FirebaseAnalyticsTracker()
    }
}
