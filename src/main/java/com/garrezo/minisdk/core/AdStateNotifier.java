/*
 * Lazily created shared Observable that tells observers an ad was shown (argument 1) or dismissed
 * (argument -1).
 */
package com.garrezo.minisdk.core;

import java.util.Observable;

public class AdStateNotifier extends Observable {

    public static AdStateNotifier instance;

    public static AdStateNotifier getInstance() {
        if (instance == null) {
            instance = new AdStateNotifier();
        }
        return instance;
    }

    public void notifyShown() {
        // Without setChanged() first, notifyObservers delivers nothing.
        setChanged();
        notifyObservers(1);
    }

    public void notifyDismissed() {
        setChanged();
        notifyObservers(-1);
    }

}
