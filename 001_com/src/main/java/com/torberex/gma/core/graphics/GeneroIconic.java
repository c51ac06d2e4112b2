package com.torberex.gma.core.graphics;

import com.torberex.gma.core.android.Log;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.util.HashMap;
import java.util.Locale;

/**
 * Holder for the Icon enum, which maps Genero icon names to MaterialDesignIconic glyphs.
 */
public class GeneroIconic {

    /**
     * Enum to list all avalaible icones in Genero.
     * Genero icons are available under the different names they have in Genero Studio or Genero Desktop.
     * Notice full list of Genero icon is not exhaustive.
     */
    public enum Icon {

        /* SYSTEM ICONES */
        ABOUT(MaterialDesignIconic.Icon.gmi_info_outline),
        ACCEPT(MaterialDesignIconic.Icon.gmi_check),

        ARRLEFT(MaterialDesignIconic.Icon.gmi_long_arrow_left),
        ARRRIGHT(MaterialDesignIconic.Icon.gmi_long_arrow_right),
        ARRDOWN(MaterialDesignIconic.Icon.gmi_long_arrow_down),
        ARRUP(MaterialDesignIconic.Icon.gmi_long_arrow_up),

        ATTENTION(MaterialDesignIconic.Icon.gmi_alert_circle),
        BALLOON(MaterialDesignIconic.Icon.gmi_comment),
        BELL(MaterialDesignIconic.Icon.gmi_notifications),
        CALENDAR(MaterialDesignIconic.Icon.gmi_calendar),
        CAMERA(MaterialDesignIconic.Icon.gmi_camera_alt),

        CANCEL(MaterialDesignIconic.Icon.gmi_close),
        CIRCLE(MaterialDesignIconic.Icon.gmi_check_circle),

        /**
         * Several constants share one glyph, so a glyph does not identify a unique constant.
         */
        DELETE(MaterialDesignIconic.Icon.gmi_delete),
        DELETE2(MaterialDesignIconic.Icon.gmi_delete),
        GARBAGE(MaterialDesignIconic.Icon.gmi_delete),

        FOLDER(MaterialDesignIconic.Icon.gmi_folder),
        DIROPEN(MaterialDesignIconic.Icon.gmi_folder),

        FILTER(MaterialDesignIconic.Icon.gmi_filter_list),
        CLEAR(MaterialDesignIconic.Icon.gmi_delete),
        /* Same as clear */
        ERASER(MaterialDesignIconic.Icon.gmi_delete),
        EDIT(MaterialDesignIconic.Icon.gmi_edit),

        /* Same as cancel */
        EXIT(MaterialDesignIconic.Icon.gmi_close),
        EXIT2(MaterialDesignIconic.Icon.gmi_close_circle),

        FILE(MaterialDesignIconic.Icon.gmi_file),
        FILENEW(MaterialDesignIconic.Icon.gmi_file_add),

        FILE_NEW(MaterialDesignIconic.Icon.gmi_file_add),

        FIRST(MaterialDesignIconic.Icon.gmi_skip_previous),
        LAST(MaterialDesignIconic.Icon.gmi_skip_next),

        FORWIND(MaterialDesignIconic.Icon.gmi_fast_forward),
        REWIND(MaterialDesignIconic.Icon.gmi_fast_rewind),

        /* ArrRight used for navigation */
        NEXT(MaterialDesignIconic.Icon.gmi_long_arrow_right),
        /* ArrLeft used for navigation */
        PREV(MaterialDesignIconic.Icon.gmi_long_arrow_left),

        SMILEY(MaterialDesignIconic.Icon.gmi_mood),

        INSERT(MaterialDesignIconic.Icon.gmi_chevron_right),
        APPEND(MaterialDesignIconic.Icon.gmi_plus),
        NEW(MaterialDesignIconic.Icon.gmi_plus),

        UPDATE(MaterialDesignIconic.Icon.gmi_refresh),
        HELP(MaterialDesignIconic.Icon.gmi_help),

        INTERRUPT(MaterialDesignIconic.Icon.gmi_stop),

        PREVIOUS(MaterialDesignIconic.Icon.gmi_arrow_left),
        FIND(MaterialDesignIconic.Icon.gmi_search),
        FINDNEXT(MaterialDesignIconic.Icon.gmi_search_for),

        /* Same as find */
        QUERY(MaterialDesignIconic.Icon.gmi_search),
        EDITCOPY(MaterialDesignIconic.Icon.gmi_copy),
        EDITCUT(MaterialDesignIconic.Icon.gmi_cut),
        EDITPASTE(MaterialDesignIconic.Icon.gmi_paste),

        NEXTFIELD(MaterialDesignIconic.Icon.gmi_arrow_right),
        PREVFIELD(MaterialDesignIconic.Icon.gmi_arrow_left),
        NEXTROW(MaterialDesignIconic.Icon.gmi_long_arrow_right),
        PREVROW(MaterialDesignIconic.Icon.gmi_long_arrow_left),
        /* Same as first */
        FIRSTROW(MaterialDesignIconic.Icon.gmi_skip_previous),
        /* Same as last */
        LASTROW(MaterialDesignIconic.Icon.gmi_skip_next),
        /* Same as nextfield */
        NEXTPAGE(MaterialDesignIconic.Icon.gmi_arrow_right),
        /* Same as prevfield */
        PREVPAGE(MaterialDesignIconic.Icon.gmi_arrow_left),
        /* Same as nextrow */
        NEXTTAB(MaterialDesignIconic.Icon.gmi_long_arrow_right),
        /* Same as prevrow */
        PREVTAB(MaterialDesignIconic.Icon.gmi_long_arrow_left),
        // TODO choose a good icon (maybe keep this icon empty)
        DIALOGTOUCHED(MaterialDesignIconic.Icon.gmi_dialpad),
        /* Same as first */
        GOBEGIN(MaterialDesignIconic.Icon.gmi_skip_previous),
        /* Same as last */
        GOEND(MaterialDesignIconic.Icon.gmi_skip_next),
        /* Same as nextrow */
        GOFORW(MaterialDesignIconic.Icon.gmi_long_arrow_right),
        /* Same as prevrow */
        GOREV(MaterialDesignIconic.Icon.gmi_long_arrow_left),

        /**
         * These repeat the glyphs of EDITCOPY, EDITCUT and EDITPASTE under shorter names.
         */
        COPY(MaterialDesignIconic.Icon.gmi_copy),
        CUT(MaterialDesignIconic.Icon.gmi_cut),
        PASTE(MaterialDesignIconic.Icon.gmi_paste);

        /**
         * This is filled once by the static block and only read afterwards. Keys are lowercase
         * names.
         */
        private static HashMap<String, IIcon> ICONS = new HashMap<>();
        private final IIcon mIcon;

        static {
            // An enum's static block runs after every constant is built, so values() is complete
            // here. Locale.US keeps the lowercasing the same on every device locale. For example,
            // FILE_NEW becomes "file_new" and FILENEW becomes "filenew".
            for (Icon value : Icon.values()) {
                final IIcon icon = value.getIcon();
                ICONS.put(value.name().toLowerCase(Locale.US), icon);
            }

            {
                // This second pass registers every library icon under its name without the
                // 4-character "gmi-" prefix, so "gmi-check" becomes "check". It runs after the
                // Genero loop, so a library name equal to a Genero key replaces that entry. Every
                // library name must be at least 4 characters long, or class initialization fails.
                final MaterialDesignIconic.Icon[] values = MaterialDesignIconic.Icon.values();
                for (final MaterialDesignIconic.Icon value : values) {
                    ICONS.put(value.getName().substring("gmi-".length()), value);
                }
            }
        }

        Icon(final IIcon icon) {
            this.mIcon = icon;
        }

        /**
         * @return The iconic icon; An IIcon character, that is mapped to a font and mapper.
         */
        public IIcon getIcon() {
            return mIcon;
        }

        /**
         * Returns an IIcon using its name.
         * @param name The name of the icon as defined in Genero, not enum format like 'ABOUT' but lowercase format 'about'.
         * @return The IIcon if it exists, null otherwise.
         */
        public static IIcon findIcon(String name) {
            Log.v("public IIcon findIcon(name='", name, "')");
            // The match is exact and case-sensitive: "ABOUT" gives null while "about" finds the
            // icon. An unknown or null name also gives null.
            return ICONS.get(name);
        }
    }
}
