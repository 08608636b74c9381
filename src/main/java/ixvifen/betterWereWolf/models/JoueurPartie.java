package ixvifen.betterWereWolf.models;

import java.util.UUID;

/**
 * One player of the running game: who he is, his role (null until assigned) and whether he is
 * still alive.
 */
public class JoueurPartie {

    private final UUID uuid;
    private final String nom;
    private String role;
    /**
     * Every player starts alive; tuer() is the same as setVivant(false), and only setVivant(true)
     * brings one back.
     */
    private boolean vivant = true;

    public JoueurPartie(UUID uuid, String nom) {
        this.uuid = uuid;
        this.nom = nom;
    }

    public UUID getUuid() { return uuid; }
    public String getNom() { return nom; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
    public boolean estVivant() { return vivant; }
    public void setVivant(boolean vivant) { this.vivant = vivant; }
    public void tuer() { this.vivant = false; }
}
