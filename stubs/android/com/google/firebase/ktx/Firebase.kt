// Part of the plain stand-in for Firebase Analytics (see FirebaseAnalytics).
package com.google.firebase.ktx

object Firebase
