// Stand-in for DragonMineZ's player stats: status, character and bonus stats.
package com.dragonminez.common.stats;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import com.dragonminez.common.stats.character.Character;

public class StatsData {

    private final Status status = new Status();
    private final Character character = new Character();
    private final BonusStats bonusStats = new BonusStats();

    public Status getStatus() {
        return status;
    }

    public Character getCharacter() {
        return character;
    }

    public BonusStats getBonusStats() {
        return bonusStats;
    }

    public static class Status {

        private boolean hasCreatedCharacter;

        public boolean isHasCreatedCharacter() {
            return hasCreatedCharacter;
        }

        public void setHasCreatedCharacter(boolean hasCreatedCharacter) {
            this.hasCreatedCharacter = hasCreatedCharacter;
        }
    }

    public static class BonusStats {

        private record Bonus(String stat, String name, String operation, double value, boolean flag) {
        }

        private final List<Bonus> bonuses = new ArrayList<>();

        public void addBonus(String stat, String name, String operation, double value, boolean flag) {
            bonuses.add(new Bonus(stat, name, operation, value, flag));
        }

        public void removeAllBonuses(String name) {
            bonuses.removeIf(bonus -> bonus.name().equals(name));
        }

        @Override
        public String toString() {
            StringJoiner out = new StringJoiner(", ", "[", "]");
            for (Bonus bonus : bonuses) {
                out.add(bonus.stat() + " " + bonus.operation() + bonus.value());
            }
            return out.toString();
        }
    }
}
