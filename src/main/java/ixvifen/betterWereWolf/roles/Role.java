/*
 * Role holds the fixed data for one game role: its name, description, camp, win condition, whether
 * it plays at night, a per-game cap, a priority and an item Material. Every field is set once in
 * the constructor, except the attached action, which can be set later through setAction.
 */
package ixvifen.betterWereWolf.roles;

import ixvifen.betterWereWolf.roles.actions.RoleAction;

import org.bukkit.Material;

public class Role {

    public enum Camp { VILLAGE, LOUP, NEUTRE }
    /**
     * Kept separate from Camp, so a role's side and its win condition can differ, such as camp
     * LOUP winning SEUL.
     */
    public enum VictoireAvec { VILLAGE, LOUP, SEUL }

    private final String nom;
    private final String description;
    private final Camp camp;
    private final VictoireAvec gagneAvec;
    private final boolean joueLaNuit;
    private final int maxParPartie;
    private final int priorite;
    private final Material itemMaterial;
    /**
     * Not set by the constructor, so it stays null until setAction runs, and getAction returns
     * null for a role that has no action.
     */
    private RoleAction action;

    public Role(String nom, String description, Camp camp, VictoireAvec gagneAvec,
                boolean joueLaNuit, int maxParPartie, int priorite, Material itemMaterial) {
        this.nom = nom;
        this.description = description;
        this.camp = camp;
        this.gagneAvec = gagneAvec;
        this.joueLaNuit = joueLaNuit;
        this.maxParPartie = maxParPartie;
        this.priorite = priorite;
        this.itemMaterial = itemMaterial;
    }

    public String getNom()                  { return nom; }
    public String getDescription()          { return description; }
    public Camp getCamp()                   { return camp; }
    public VictoireAvec getGagneAvec()      { return gagneAvec; }
    public boolean isJoueLaNuit()           { return joueLaNuit; }
    public int getMaxParPartie()            { return maxParPartie; }
    public int getPriorite()               { return priorite; }
    public Material getItemMaterial()       { return itemMaterial; }
    public RoleAction getAction()           { return action; }
    public void setAction(RoleAction action) { this.action = action; }
}
