package com.lanvinia.flowcat.bean;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table "GREEN_DAO_NEXT_AGENT".
 */
public class GreenDaoNextAgent {

    /**
     * Null until the row is inserted; the DAO then writes the SQLite row id back here.
     */
    private Long id;
    private String agentname;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public GreenDaoNextAgent() {
    }

    /**
     * Argument order matches the column order readEntity uses: id, then agentname.
     */
    public GreenDaoNextAgent(Long id, String agentname) {
        this.id = id;
        this.agentname = agentname;
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

    public String getAgentname() {
        return agentname;
    }

    public void setAgentname(String agentname) {
        this.agentname = agentname;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
