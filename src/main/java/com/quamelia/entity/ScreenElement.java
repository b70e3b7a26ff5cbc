/*
 * One list entry of a screen, read by Screen.getText. The title is shown in lists, and type and
 * typeExtra decide in handleEvent where a tap leads. Absent keys stay null.
 */
package com.quamelia.entity;

import com.dd.plist.NSDictionary;

public class ScreenElement {

    private final String title;
    private final String type;
    private final String typeExtra;

    public ScreenElement(NSDictionary dictionary) {
        title = Screen.getText(dictionary, "title");
        type = Screen.getText(dictionary, "type");
        typeExtra = Screen.getText(dictionary, "typeExtra");
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTypeExtra() {
        return typeExtra;
    }
}
