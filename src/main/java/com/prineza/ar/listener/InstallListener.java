/*
 * Callbacks for a package being installed, uninstalled or updated, by package name.
 */
package com.prineza.ar.listener;

public interface InstallListener {
    void install(String PackageName);
    void unInstall(String PackageName);
    void onUpdate(String PackageName);
}
