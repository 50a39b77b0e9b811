/*
 * Maps an interaction type to the two strings sent with click reports: reportType returns "1" for
 * every input, while reportCode returns "1", "2" or "7" for types 2 to 5.
 */
package com.ixtavio.mobad.pangolin;

public class InteractionTypeMapper {
    /**
     * Returns "1" for all types, including types outside 2 to 5.
     */
    public static final String reportType(int interactionType) {
        switch (interactionType) {
            case 2:
            case 3:
            case 4:
            case 5:
                return "1";
        }
        return "1";
    }
    public static final String reportCode(int interactionType) {
        // For example, type 4 gives "2" and type 9 falls through to the empty string.
        switch (interactionType) {
            case 2:
            case 3:
                return "1";
            case 4:
                return "2";
            case 5:
                return "7";
        }
        return "";
    }
}
