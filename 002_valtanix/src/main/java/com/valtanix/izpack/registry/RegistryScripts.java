/*
 * Queues registry scripts on the install data under Constants.REGISTRY_SCRIPTS, so panels can add
 * them and later code can read them back in the order they were added.
 */
package com.valtanix.izpack.registry;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.valtanix.izpack.Constants;
import com.valtanix.os.win32.registry.script.RegistryScript;

import java.util.ArrayList;
import java.util.List;

public class RegistryScripts {

    private RegistryScripts() {
    }

    public static void applyDuringInstallation(RegistryScript script, AutomatedInstallData idata) {
        @SuppressWarnings("unchecked")
        List<RegistryScript> scripts = (List<RegistryScript>) idata.getAttribute(Constants.REGISTRY_SCRIPTS);
        // The first call creates the list and stores it; later calls add to that same list, and
        // duplicates are kept.
        if (scripts == null) {
            scripts = new ArrayList<RegistryScript>();
            idata.setAttribute(Constants.REGISTRY_SCRIPTS, scripts);
        }
        scripts.add(script);
        System.out.println("Adding " + script.getTitle() + " to installation");
    }

}
