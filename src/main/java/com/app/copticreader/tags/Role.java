package com.app.copticreader.tags;

import java.util.HashMap;

/**
 * Gives its children a role, such as "Priest" or "People", and, with silent="true", silence.
 */
public class Role extends Tag {

    public static final String NAME = "Role";

    public Role(HashMap<String, String> a_oAttributes) {
        super(a_oAttributes);
    }

    @Override
    public void onEnter(StringBuilder a_sHtml) {
        super.onEnter(a_sHtml);
        getStateManager().onRole(getAttribute("id"));
        // onSilent comes after onRole, and exit undoes them in reverse order, so the state unwinds
        // as it was built.
        onSilent();
    }

    @Override
    public void onExit(StringBuilder a_sHtml) {
        onSilentExit();
        getStateManager().onRoleExit();
        super.onExit(a_sHtml);
    }
}
