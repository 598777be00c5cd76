package me.Pelvivex.NetworkManagerBridge.spigot.modules.tickets;

import java.util.UUID;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.tickets.Ticket;

/**
 * Holds one ticket's data. Only the active flag can change after construction, through setActive.
 */
public class NMTicket implements Ticket {
    
    /**
     * Short form: the creation, last_answer, assignment and closing fields are left null because
     * they are object types.
     */
    public NMTicket(int id, UUID creator, String title, String message, Long last_update, int priority, boolean active){
        this.id = id;
        this.creator = creator;
        this.title = title;
        this.message = message;
        
        this.last_update = last_update;
        
        this.priority = priority;
        
        this.active = active;
    }
    
    /**
     * Full form. Every Long, UUID and String argument may be null to mean "not set".
     */
    public NMTicket(int id, UUID creator, String title, String message, Long creation, int priority, UUID last_answer, Long last_update, String assigned_from, String assigned_to, Long assigned_on, UUID closed_by, Long closed_on, boolean active){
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
    
    private int id;
    private UUID creator;
    private String title;
    private String message;
    
    /**
     * Boxed Long so an unset time can be null. Callers that unbox a getter result into long get a
     * NullPointerException when it is unset.
     */
    private Long creation;
    
    /**
     * Priority is a primitive int, so it is never null and defaults to whatever the caller passes.
     */
    private int priority;
    
    private UUID last_answer;
    
    private Long last_update;
    
    private String assigned_from;
    private String assigned_to;
    private Long assigned_on;
    
    private UUID closed_by;
    private Long closed_on;
    
    private boolean active;

    /**
     * Sets the active status.
     * @param active Active status
     */
    
    @Override
    public void setActive(Boolean active){
        // Unboxing a null Boolean here throws NullPointerException.
        this.active = active;
    }
    
    /**
     * Gets the id of the ticket.
     * @return Ticket id
     */
    @Override
    public int getId(){
        return id;
    }
    
    /**
     * Gets the creator UUID.
     * @return UUID of creator
     */
    @Override
    public UUID getCreator(){
        return creator;
    }
    
    /**
     * Gets the Ticket title.
     * @return Ticket title
     */
    @Override
    public String getTitle(){
        return title;
    }
    
    /**
     * Gets the Ticket message.
     * @return Ticket message
     */
    @Override
    public String getMessage(){
        return message;
    }
    
    /**
     * Gets the creation time of the ticket.
     * @return Creation time
     */
    @Override
    public Long getCreation(){
        return creation;
    }
    
    /**
     * Gets the priority of the ticket.
     * @return Priority of the ticket
     */
    @Override
    public int getPriority(){
        return priority;
    }

    /**
     * Gets the Last UUID of the last answer.
     * @return UUID
     */
    
    @Override
    public UUID getLast_answer(){
        return last_answer;
    }
    
    /**
     * Gets the last update date.
     * @return Last update time
     */
    @Override
    public Long getLast_update(){
        return last_update;
    }

    /**
     * Gets from which group the ticket is assigned if any.
     * @return Last groups it was assigned from
     */
    @Override
    public String getAssigned_from(){
        return assigned_from;
    }
    
    /**
     * Gets to which group the ticket is assigned if any.
     * @return Current assigned group
     */
    @Override
    public String getAssigned_to(){
        return assigned_to;
    }
    
    /**
     * Gets the time it got transfered to the group it is assigned to.
     * @return Assignment time
     */
    @Override
    public Long getAssigned_on(){
        return assigned_on;
    }
    
    /**
     * Gets the UUID from the player who closed this ticket
     * @return UUID from closing player
     */
    @Override
    public UUID getClosed_by(){
        return closed_by;
    }
    
    /**
     * Gets the time the Ticket got closed.
     * @return Closing time
     */
    @Override
    public Long getClosed_on(){
        return closed_on;
    }
    
    /**
     * Gets the active status of this ticket.
     * @return True = active/ False = inactive
     */
    @Override
    public boolean isActive(){
        return active;
    }
    
}
