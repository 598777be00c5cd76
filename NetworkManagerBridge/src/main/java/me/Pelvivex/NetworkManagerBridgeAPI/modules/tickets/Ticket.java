package me.Pelvivex.NetworkManagerBridgeAPI.modules.tickets;

import java.util.UUID;

public interface Ticket {

    enum Priority {
        /** NOPRIORTY is identical to integer value 0. **/
        NOPRIORTY(0, "No Priority"),
        /** LOW is identical to integer value 1. **/
        LOW(1, "Low"),
        /** MEDIUM is identical to integer value 2. **/
        MEDIUM(2, "Medium"),
        /** HIGH is identical to integer value 3. **/
        HIGH(3, "High");

        /**
         * The number is stored rather than taken from ordinal(), so reordering or inserting
         * constants leaves each priority's integer value unchanged.
         */
        private final int priority;
        private final String priorityname;

        Priority(int priority, String priorityname){
            this.priority = priority;
            this.priorityname = priorityname;
        }

        public int getPriority() {
            return priority;
        }

        public String getPriorityname() {
            return priorityname;
        }
    }

    int getId();

    UUID getCreator();

    String getTitle();

    String getMessage();

    Long getCreation();

    /**
     * Returns a plain int rather than Priority; the enum's own getPriority() gives the matching
     * number, 0 to 3.
     */
    int getPriority();

    UUID getLast_answer();

    Long getLast_update();

    String getAssigned_from();

    String getAssigned_to();

    Long getAssigned_on();

    UUID getClosed_by();

    Long getClosed_on();

    boolean isActive();

    void setActive(Boolean value);

}
