/*
 * Maps a fixed set of action names to the icon shown for each. fromName resolves a name through a
 * lookup table built once when the enum class initializes, and valuesAsString lists the names.
 */
package com.torberex.gma.client;

import com.torberex.gma.core.android.Log;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum FloatingActionDefault
{
    NEW("new", MaterialDesignIconic.Icon.gmi_plus),
    APPEND("append", MaterialDesignIconic.Icon.gmi_plus),
    INSERT("insert", MaterialDesignIconic.Icon.gmi_plus),
    UPDATE("update", MaterialDesignIconic.Icon.gmi_edit),
    EDIT("edit", MaterialDesignIconic.Icon.gmi_edit);

    private String mActionName;
    private IIcon mIcon;

    private static final HashMap<String, FloatingActionDefault> mLookup = new HashMap<>(); // Maps action name to floatingActionDefault

    /**
     * The table is filled here rather than in the constructor because enum constants are built
     * before static fields are initialized, so mLookup would still be null there.
     */
    static
    {
        FloatingActionDefault[] actions = FloatingActionDefault.values();

        for (FloatingActionDefault action : actions)
        {
            mLookup.put(action.getActionName(), action);
        }
    }

    FloatingActionDefault(String actionName, IIcon icon)
    {
        mActionName = actionName;
        mIcon = icon;
    }

    public String getActionName()
    {
        return mActionName;
    }

    public IIcon getIcon()
    {
        return mIcon;
    }

    public static String[] valuesAsString()
    {
    	Log.v("public valuesAsString()");
        // Names come out in declaration order: new, append, insert, update, edit.
        List<String> result = new ArrayList<>();

        FloatingActionDefault[] actions = FloatingActionDefault.values();
        for (FloatingActionDefault action : actions)
        {
            result.add(action.getActionName());
        }

        return result.toArray(new String[result.size()]);
    }

    public static FloatingActionDefault fromName(String actionName)
    {
        Log.v("public FloatingActionDefault getCordovaPluginFromName(actionName='", actionName, "')");
        // This is an exact, case-sensitive match. An unknown or differently cased name such as NEW
        // returns null.
        return mLookup.get(actionName);
    }
}
