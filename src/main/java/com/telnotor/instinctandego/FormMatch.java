package com.telnotor.instinctandego;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shared form-key matching for this mod's handlers.
 *
 * Both the normal and the stack form slot are considered. Each active form is offered
 * namespaced ("group.form"), by form name alone, and by group alone, so rules may target a
 * specific form or a whole group. Keys are trimmed, lower-cased and de-duplicated.
 */
final class FormMatch {

    private FormMatch() {
    }

    /** Ordered, de-duplicated form keys this player currently presents. Never null. */
    static List<String> activeFormIds(com.dragonminez.common.stats.character.Character character) {
        // The capacity of 6 fits three keys for each of the two form slots.
        List<String> ids = new ArrayList<>(6);
        if (character.hasActiveForm()) {
            // Order matters: callers take the first key that matches, so the most specific keys
            // come first.
            add(ids, character.getActiveFormGroup() + "." + character.getActiveForm());
            add(ids, character.getActiveForm());
            add(ids, character.getActiveFormGroup());
        }
        if (character.hasActiveStackForm()) {
            add(ids, character.getActiveStackFormGroup() + "." + character.getActiveStackForm());
            add(ids, character.getActiveStackForm());
            add(ids, character.getActiveStackFormGroup());
        }
        return ids;
    }

    private static void add(List<String> list, String value) {
        if (value == null) {
            return;
        }
        String v = value.trim().toLowerCase(Locale.ROOT);
        // Blank keys are dropped, and duplicates are dropped so a form and group with the same
        // name appear once.
        if (!v.isEmpty() && !list.contains(v)) {
            list.add(v);
        }
    }
}
