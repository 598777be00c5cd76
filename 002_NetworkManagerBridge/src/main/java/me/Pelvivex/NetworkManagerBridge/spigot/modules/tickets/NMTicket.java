package me.Pelvivex.NetworkManagerBridge.spigot.modules.tickets;

import java.util.UUID;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.tickets.Ticket;

/**
 * Ticket snapshot. Every field except active is final, so changing an assignment, answer or
 * closure means building a new object.
 */
public class NMTicket implements Ticket {


    private final Integer id;
    private final Integer priority;
    private final UUID creator;
    private final String title;
    private final String message;
    private final String last_answer;
    private final String assigned_from;
    private final String assigned_to;
    private final String closed_by;
    private final Long creation;
    private final Long last_update;
    private final Long assigned_on;
    private final Long closed_on;
    private Boolean active;

    /**
     * The parameter order differs from the field declaration order: creation comes before
     * priority, and closed_by before closed_on. Callers must follow this signature.
     */
    public NMTicket(Integer id, UUID creator, String title, String message, Long creation, Integer priority, String last_answer, Long last_update, String assigned_from, String assigned_to, Long assigned_on, String closed_by, Long closed_on, Boolean active) {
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

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public UUID getCreator() {
        return creator;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Long getCreation() {
        return creation;
    }

    @Override
    public Integer getPriority() {
        return priority;
    }

    @Override
    public String getLast_answer() {
        return last_answer;
    }

    @Override
    public Long getLast_update() {
        return last_update;
    }

    @Override
    public String getAssigned_from() {
        return assigned_from;
    }

    @Override
    public String getAssigned_to() {
        return assigned_to;
    }

    @Override
    public Long getAssigned_on() {
        return assigned_on;
    }

    @Override
    public String getClosed_by() {
        return closed_by;
    }

    @Override
    public Long getClosed_on() {
        return closed_on;
    }

    /**
     * This returns the boxed value as given, so it may be null if the constructor got null.
     */
    @Override
    public Boolean isActive() {
        return active;
    }

    @Override
    public void setActive(Boolean active) {
        this.active = active;
    }
}
