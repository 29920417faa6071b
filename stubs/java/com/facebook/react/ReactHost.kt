// Stand-in for React Native's ReactHost: the React instance of the new architecture (unused while it is off).
package com.facebook.react

interface ReactHost
