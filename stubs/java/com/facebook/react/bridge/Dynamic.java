// Stand-in for React Native's Dynamic: a JS argument of any type (boolean, number, string, map, array or null).
package com.facebook.react.bridge;

public interface Dynamic {
  boolean isNull();

  boolean asBoolean();

  double asDouble();

  int asInt();

  String asString();

  ReadableMap asMap();

  ReadableArray asArray();
}
