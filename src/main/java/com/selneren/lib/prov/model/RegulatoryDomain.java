/*
 * Lists regulatory domains with their lowercase names and maps text back to a domain.
 */
package com.selneren.lib.prov.model;

public enum RegulatoryDomain{
    FCC("fcc"),
    ETSI("etsi"),
    TELEC("telec"),
    UNKNOWN("unknown");
    private String domain;
    private RegulatoryDomain(String domain){
        this.domain = domain;
    }

    public String domain(){
        return domain;
    }

    /**
     * Lowercases the text and checks whether it contains each name, in declaration order, so
     * "FCC-US" gives FCC. Null text, or text that contains no name, gives UNKNOWN.
     */
    public static RegulatoryDomain getByDomain(String domain){

        for (RegulatoryDomain r : RegulatoryDomain.values()) {
            if (domain != null && domain.toLowerCase().contains(r.domain())) {
                return r;
            }
        }
        return UNKNOWN;

    }
}
