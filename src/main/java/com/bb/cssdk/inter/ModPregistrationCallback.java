package com.bb.cssdk.inter;

public interface ModPregistrationCallback {
    /**
     * Called once a game role has been created, when a held pre-registration reward can be
     * validated.
     */
    void onRoleCreated();
}
