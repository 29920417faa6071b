// Stand-in for Braze's BrazeConfig: the API key and endpoint given to its builder.
package com.braze.configuration;

import androidx.annotation.Nullable;

public class BrazeConfig {
  @Nullable public final String apiKey;
  @Nullable public final String customEndpoint;

  private BrazeConfig(Builder builder) {
    apiKey = builder.apiKey;
    customEndpoint = builder.customEndpoint;
  }

  public static class Builder {
    @Nullable private String apiKey;
    @Nullable private String customEndpoint;

    public Builder setApiKey(String apiKey) {
      this.apiKey = apiKey;
      return this;
    }

    public Builder setCustomEndpoint(String endpoint) {
      customEndpoint = endpoint;
      return this;
    }

    public BrazeConfig build() {
      return new BrazeConfig(this);
    }
  }
}
