/*
 * Plain holder for one ticket's data. The constructor stores each value as given, the getters
 * return it unchanged, and setActive is the only mutator. Every field uses a boxed type, so any of
 * them, including id, priority and active, may be null.
 */
package me.Pelvivex.NetworkManagerBridge.modules.tickets;

import java.util.UUID;

public class Ticket {

    private Integer id, priority;
    private UUID creator;
    private String title, message, last_answer, assigned_from, assigned_to, closed_by;
    private Long creation, last_update, assigned_on, closed_on;
    private Boolean active;

    public Ticket(Integer id, UUID creator, String title, String message, Long creation, Integer priority, String last_answer, Long last_update, String assigned_from, String assigned_to, Long assigned_on, String closed_by, Long closed_on, Boolean active) {
        this.id = id;
        this.creator = creator;
        this.title = title;
        this.message = message;
        this.creation = creation;
        this.priority = priority;
        this.last_answer = last_answer;
        this.last_update = last_update;
        this.assigned_from = assigned_from;
        this.assigned_to = assigned_to;
        this.assigned_on = assigned_on;
        this.closed_by = closed_by;
        this.closed_on = closed_on;
        this.active = active;
    }

    /**
     * Fixed priority levels 0 to 3, each with a display name. A ticket stores its priority as a
     * plain Integer rather than as this enum, so a display name is found by matching that number
     * against getPriority: 2 matches MEDIUM and gives "Medium".
     */
    public enum Priority {
        NOPRIORTY(0, "No Priority"),
        LOW(1, "Low"),
        MEDIUM(2, "Medium"),
        HIGH(3, "High");

        private int priority;
        private String priorityname;

        Priority(int priority, String priorityname) {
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

    public Integer getId() {
        return id;
    }

    public UUID getCreator() {
        return creator;
    }

    public String getTitle() {
        return title;
    }


    public String getMessage() {
        return message;
    }


    public Long getCreation() {
        return creation;
    }


    /**
     * Returns the raw stored number, or null if the ticket was built without one, not a Priority
     * constant.
     */
    public Integer getPriority() {
        return priority;
    }


    public String getLast_answer() {
        return last_answer;
    }


    public Long getLast_update() {
        return last_update;
    }


    public String getAssigned_from() {
        return assigned_from;
    }


    public String getAssigned_to() {
        return assigned_to;
    }


    public Long getAssigned_on() {
        return assigned_on;
    }


    public String getClosed_by() {
        return closed_by;
    }




    public Long getClosed_on() {
        return closed_on;
    }


    /**
     * Returns the boxed value, so unboxing it in a condition throws when the ticket was built with
     * a null active.
     */
    public Boolean getActive() {
        return active;
    }

    /**
     * Updates only this field in memory.
     */
    public void setActive(Boolean active) {
        this.active = active;
    }
}
