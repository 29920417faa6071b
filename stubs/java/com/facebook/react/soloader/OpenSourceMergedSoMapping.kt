// Stand-in for React Native's OpenSourceMergedSoMapping: the map of React Native's merged native libraries
// (there are none on the JVM).
package com.facebook.react.soloader

import com.facebook.soloader.ExternalSoMapping

object OpenSourceMergedSoMapping : ExternalSoMapping
