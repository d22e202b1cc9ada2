// Stand-in for DragonMineZ's character: its active form and active stack form, each in a group.
package com.dragonminez.common.stats.character;

public class Character {

    private String activeFormGroup;
    private String activeForm;
    private String activeStackFormGroup;
    private String activeStackForm;

    public boolean hasActiveForm() {
        return activeForm != null;
    }

    public String getActiveForm() {
        return activeForm;
    }

    public String getActiveFormGroup() {
        return activeFormGroup;
    }

    public void setActiveForm(String group, String form) {
        activeFormGroup = group;
        activeForm = form;
    }

    public boolean hasActiveStackForm() {
        return activeStackForm != null;
    }

    public String getActiveStackForm() {
        return activeStackForm;
    }

    public String getActiveStackFormGroup() {
        return activeStackFormGroup;
    }

    public void setActiveStackForm(String group, String form) {
        activeStackFormGroup = group;
        activeStackForm = form;
    }
}
