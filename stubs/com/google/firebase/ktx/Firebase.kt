// Stand-in for Firebase's Kotlin entry point (needs a Firebase project and its servers); holds the services' extensions.
package com.google.firebase.ktx

object Firebase
