// Stand-in for the TaurusX ad SDK (ad service, not rebuilt): the line item that filled an ad.
package com.taurusx.ads.core.api.model;

public interface ILineItem {
    String getName();
}
