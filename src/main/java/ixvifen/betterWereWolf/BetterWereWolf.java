/*
 * Paper plugin entry point that creates the game managers, registers every event listener and
 * command, and serves as the shared store of per-game state. Listeners, commands and role actions
 * get this object, either by constructor or through the static instance, and read or write that
 * state through plain getters and setters. Most of the state records which player or action object
 * currently holds a role's turn, the callbacks that end a turn, the lovers' and mayor's UUIDs, and
 * saved player profiles. On disable, every online player's inventory, level and experience are
 * wiped.
 */
package ixvifen.betterWereWolf;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import ixvifen.betterWereWolf.commands.AddPosCommand;
import ixvifen.betterWereWolf.commands.DelPosCommand;
import ixvifen.betterWereWolf.commands.PartyEndCommand;
import ixvifen.betterWereWolf.commands.sorciere.SorciereCommandRouter;
import ixvifen.betterWereWolf.lang.TranslationManager;
import ixvifen.betterWereWolf.listeners.AngeDechuListener;
import ixvifen.betterWereWolf.listeners.AssassinFrappeListener;
import ixvifen.betterWereWolf.listeners.ChasseurFrappeListener;
import ixvifen.betterWereWolf.listeners.ChienLoupListener;
import ixvifen.betterWereWolf.listeners.CorbeauChatListener;
import ixvifen.betterWereWolf.listeners.CupidonFrappeListener;
import ixvifen.betterWereWolf.listeners.DictateurFrappeListener;
import ixvifen.betterWereWolf.listeners.DictateurMenuListener;
import ixvifen.betterWereWolf.listeners.EnfantSauvageListener;
import ixvifen.betterWereWolf.listeners.GameProtectionListener;
import ixvifen.betterWereWolf.listeners.GardeFrappeListener;
import ixvifen.betterWereWolf.listeners.InteractListener;
import ixvifen.betterWereWolf.listeners.JoueurDeFluteFrappeListener;
import ixvifen.betterWereWolf.listeners.LangueMenuListener;
import ixvifen.betterWereWolf.listeners.LoupBlancMenuListener;
import ixvifen.betterWereWolf.listeners.LoupFrappeListener;
import ixvifen.betterWereWolf.listeners.LoupNoirChatListener;
import ixvifen.betterWereWolf.listeners.LoupVoyantChatListener;
import ixvifen.betterWereWolf.listeners.MovementListener;
import ixvifen.betterWereWolf.listeners.PlayerJoinListener;
import ixvifen.betterWereWolf.listeners.PlayerQuitListener;
import ixvifen.betterWereWolf.listeners.PrivateChatListener;
import ixvifen.betterWereWolf.listeners.PyroFrappeListener;
import ixvifen.betterWereWolf.listeners.PyromaneMenuListener;
import ixvifen.betterWereWolf.listeners.SorciereTuerListener;
import ixvifen.betterWereWolf.listeners.VoteListener;
import ixvifen.betterWereWolf.listeners.VoyanteFrappeListener;
import ixvifen.betterWereWolf.managers.GameManager;
import ixvifen.betterWereWolf.managers.PhaseManager;
import ixvifen.betterWereWolf.managers.PositionManager;
import ixvifen.betterWereWolf.managers.VictoryManager;
import ixvifen.betterWereWolf.managers.VoteManager;
import ixvifen.betterWereWolf.roles.RoleRegistry;
import ixvifen.betterWereWolf.roles.actions.CorbeauAction;
import ixvifen.betterWereWolf.roles.actions.GrandMechantLoupAction;
import ixvifen.betterWereWolf.roles.actions.LoupGarouAction;
import ixvifen.betterWereWolf.roles.actions.LoupNoirAction;
import ixvifen.betterWereWolf.roles.actions.LoupVoyantAction;
import ixvifen.betterWereWolf.roles.actions.RenardAction;
import ixvifen.betterWereWolf.roles.actions.SorciereAction;
import ixvifen.betterWereWolf.roles.actions.VoyanteAction;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BetterWereWolf extends JavaPlugin {

    /**
     * Assigned at the start of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static BetterWereWolf instance;
    private GameManager gameManager;
    private PositionManager positionManager;
    private PhaseManager phaseManager;
    private VoteManager voteManager;
    /**
     * Null until setMaireUUID is called; passing null clears it again.
     */
    private UUID maireUUID;
    /**
     * Keyed by player UUID. A second sauvegarderSkinOriginal for the same UUID replaces the
     * earlier profile, and getSkinOriginal returns null when nothing is stored.
     */
    private final Map<UUID, PlayerProfile> skinsOriginaux = new HashMap<>();
    public void setMaireUUID(UUID uuid) {
        this.maireUUID = uuid;
    }

    private VictoryManager victoryManager;
    private TranslationManager translationManager;
    private LangueMenuListener langueMenuListener;
    /**
     * These turn fields start null, and null means no such turn is in progress. Callers must check
     * for null before using them.
     */
    private SorciereAction  activeSorciereAction;
    private Player          sorciereEnAttenteDeTuer;
    private Player          sorciereQuiTenteDeTuer;
    private Player          voyanteActive;
    private VoyanteAction   voyanteActionActive; // la VoyanteAction en cours

    /**
     * Overrides JavaPlugin.onDisable. It only resets players' inventory, level and experience-bar
     * progress (setExp takes a 0 to 1 fraction). The fields on this object are left as they are.
     */
    public void onDisable() {
        for (Player p : getServer().getOnlinePlayers()) {
            p.getInventory().clear();
            p.setLevel(0);
            p.setExp(0f);
        }
    }

    @Override
    public void onEnable() {
        instance         = this;
        // The translation manager is built before the game manager, the role registry and the
        // other managers, so their construction can already reach getLang.
        this.translationManager = new TranslationManager(this);
        this.gameManager     = new GameManager();
        // Runs after the game manager exists and before the position, phase, vote and victory
        // managers are created.
        RoleRegistry.load(this);
        this.positionManager = new PositionManager(this);
        this.phaseManager    = new PhaseManager(this);
        this.voteManager  = new VoteManager(this);
        this.victoryManager = new VictoryManager(this);
        // All managers are created above, so each listener built with this plugin can fetch
        // non-null managers through the getters. Each registration binds the listener's handlers
        // to this plugin.
        getServer().getPluginManager().registerEvents(new VoteListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        getServer().getPluginManager().registerEvents(new InteractListener(this), this);
        getServer().getPluginManager().registerEvents(new MovementListener(this), this);
        getServer().getPluginManager().registerEvents(new LoupFrappeListener(this), this);
        getServer().getPluginManager().registerEvents(new SorciereTuerListener(this), this);
        getServer().getPluginManager().registerEvents(new VoyanteFrappeListener(this), this);
        getServer().getPluginManager().registerEvents(new ChasseurFrappeListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerQuitListener(this), this);
        getServer().getPluginManager().registerEvents(new CupidonFrappeListener(this), this);
        getServer().getPluginManager().registerEvents(new GardeFrappeListener(this), this);
        getServer().getPluginManager().registerEvents(new LoupBlancMenuListener(this), this);
        getServer().getPluginManager().registerEvents(new LoupNoirChatListener(this), this);
        getServer().getPluginManager().registerEvents(new LoupVoyantChatListener(this), this);
        getServer().getPluginManager().registerEvents(new CorbeauChatListener(this), this);
        getServer().getPluginManager().registerEvents(new EnfantSauvageListener(this), this);
        getServer().getPluginManager().registerEvents(new ChienLoupListener(this), this);
        getServer().getPluginManager().registerEvents(new AngeDechuListener(this), this);
        getServer().getPluginManager().registerEvents(new AssassinFrappeListener(this), this);
        getServer().getPluginManager().registerEvents(new JoueurDeFluteFrappeListener(this), this);
        getServer().getPluginManager().registerEvents(new PyromaneMenuListener(this), this);
        getServer().getPluginManager().registerEvents(new PyroFrappeListener(this), this);
        getServer().getPluginManager().registerEvents(new DictateurMenuListener(this), this);
        getServer().getPluginManager().registerEvents(new DictateurFrappeListener(this), this);
        // Only this listener is kept in a field, so getLangueMenuListener returns the same
        // instance that is registered. The other listeners are not kept.
        this.langueMenuListener = new LangueMenuListener(this);
        getServer().getPluginManager().registerEvents(this.langueMenuListener, this);
        getServer().getPluginManager().registerEvents(new GameProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(new PrivateChatListener(this), this);

        // getCommand returns null for a command not declared in the plugin description.
        // setExecutor would then throw a NullPointerException, and the rest of onEnable, including
        // the log line, would not run.
        getCommand("partyend").setExecutor(new PartyEndCommand(this));
        getCommand("addpos").setExecutor(new AddPosCommand(this));
        getCommand("delpos").setExecutor(new DelPosCommand(this));
        getCommand("sorciere").setExecutor(new SorciereCommandRouter(this));

        // Reached only if every manager, listener and command above was set up without throwing.
        getLogger().info("BetterWereWolf chargé !");
    }

    /**
     * Returns null before onEnable has run.
     */
    public static BetterWereWolf getInstance() { return instance; }

    public GameManager getGameManager() { return gameManager; }

    public PositionManager getPositionManager() { return positionManager; }

    // Getter pour PhaseManager
    public PhaseManager getPhaseManager() { return phaseManager; }
    public VictoryManager getVictoryManager() { return victoryManager; }
    /**
     * Returns the TranslationManager built in onEnable.
     */
    public TranslationManager getLang() { return translationManager; }
    public LangueMenuListener getLangueMenuListener() { return langueMenuListener; }

    /**
     * Null until a witch action is stored through the setter.
     */
    public SorciereAction getActiveSorciereAction() { return activeSorciereAction; }
    public void setActiveSorciereAction(SorciereAction a) { this.activeSorciereAction = a; }

    /**
     * The witch who ran /sorciere tuer and is waiting to strike her target.
     */
    public void    setSorciereEnAttenteDeTuer(Player p) { this.sorciereEnAttenteDeTuer = p; }
    /**
     * Returns null when no witch is waiting, including after resetSorciereEnAttenteDeTuer.
     */
    public Player  getSorciereEnAttenteDeTuer()         { return sorciereEnAttenteDeTuer; }
    /**
     * Same effect as calling setSorciereEnAttenteDeTuer(null).
     */
    public void    resetSorciereEnAttenteDeTuer() { this.sorciereEnAttenteDeTuer = null; }

    /**
     * A separate slot from sorciereEnAttenteDeTuer. Setting one never changes the other.
     */
    public void   setSorciereQuiTenteDeTuer(Player p) { this.sorciereQuiTenteDeTuer = p; }
    public Player getSorciereQuiTenteDeTuer() { return sorciereQuiTenteDeTuer; }

    /**
     * The seer player and the seer's VoyanteAction below are stored independently, so callers must
     * set or clear both themselves.
     */
    public void   setVoyanteActive(Player p) { this.voyanteActive = p; }
    public Player getVoyanteActive()         { return voyanteActive; }

    public VoyanteAction getVoyanteActionActive() { return voyanteActionActive; }
    public void          setVoyanteActionActive(VoyanteAction a) { this.voyanteActionActive = a; }

    /**
     * Final, so the set object never changes. Callers add and remove Player objects directly
     * through the getter, and membership depends on Player equality.
     */
    private final Set<Player> loupsPouvaientFrapper = new HashSet<>();
    private LoupGarouAction activeLoupAction;

    /**
     * Returns the live set, not a copy. Changes made by a caller are seen by every other caller.
     */
    public Set<Player> getLoupsPouvaientFrapper() { return loupsPouvaientFrapper; }
    public void setActiveLoupAction(LoupGarouAction a) { this.activeLoupAction = a; }
    public LoupGarouAction getActiveLoupAction() { return activeLoupAction; }

    /**
     * Null when no assassin turn is active. The same null convention holds for the other
     * single-player turn fields below.
     */
    private Player assassinActif = null;
    public Player getAssassinActif() { return assassinActif; }
    public void setAssassinActif(Player p) { this.assassinActif = p; }

    private Player joueurDeFluteActif = null;
    public Player getJoueurDeFluteActif() { return joueurDeFluteActif; }

    private Player pyromaneActif = null;
    public Player getPyromaneActif() { return pyromaneActif; }
    public void setPyromaneActif(Player p) { this.pyromaneActif = p; }

    private Player dictateurActif = null;
    public Player getDictateurActif() { return dictateurActif; }
    public void setDictateurActif(Player p) { this.dictateurActif = p; }

    /**
     * Pairs with getJoueurDeFluteActif.
     */
    public void setJoueurDeFluteActif(Player p) { this.joueurDeFluteActif = p; }
    /**
     * Declared before its field, which Java allows for instance members. It returns null until
     * setNecromancienActif is called.
     */
    public Player getNecromancienActif() { return necromancienActif; }

    private Player necromancienActif = null;
    public void setNecromancienActif(Player p) { this.necromancienActif = p; }

    private Player loupBlancActif = null;
    public Player getLoupBlancActif() { return loupBlancActif; }
    public void setLoupBlancActif(Player p) { this.loupBlancActif = p; }

    /**
     * Callback for the end of the white-wolf turn. The getter returns it without running it, so
     * callers must null-check and invoke it themselves.
     */
    private Runnable loupBlancOnTermine = null;
    public Runnable getLoupBlancOnTermine() { return loupBlancOnTermine; }
    public void setLoupBlancOnTermine(Runnable r) { this.loupBlancOnTermine = r; }

    /**
     * resetChasseurVengeance below clears this back to null.
     */
    private Player chasseurPretAVenger;
    public void setChasseurPretAVenger(Player p) { this.chasseurPretAVenger = p; }
    public Player getChasseurPretAVenger() { return chasseurPretAVenger; }
    public void resetChasseurVengeance() { this.chasseurPretAVenger = null; }

    /**
     * The waiting Cupid player, the chosen UUIDs and the end callback make up one turn's state.
     * They are reset only through their own setters or by clearing the list.
     */
    private Player cupidonEnAttente = null;
    /**
     * Final ArrayList handed out live by getCupidonChoix. Nothing here limits its size or stops
     * the same UUID being added twice.
     */
    private final List<UUID> cupidonChoix = new ArrayList<>();
    /**
     * Null until set. Like loupBlancOnTermine, it is returned and not run.
     */
    private Runnable cupidonOnTermine = null;
    public Player getCupidonEnAttente() { return cupidonEnAttente; }
    public void setCupidonEnAttente(Player p) { this.cupidonEnAttente = p; }
    public List<UUID> getCupidonChoix() { return cupidonChoix; }
    public Runnable getCupidonOnTermine() { return cupidonOnTermine; }
    public void setCupidonOnTermine(Runnable r) { this.cupidonOnTermine = r; }

    /**
     * Each lover is set on its own, so one can be non-null while the other is still null.
     */
    private UUID amoureux1 = null;
    private UUID amoureux2 = null;
    public UUID getAmoureux1() { return amoureux1; }
    public UUID getAmoureux2() { return amoureux2; }
    public void setAmoureux1(UUID uuid) { this.amoureux1 = uuid; }
    public void setAmoureux2(UUID uuid) { this.amoureux2 = uuid; }

    /**
     * The protected player is stored as a UUID, while the active guard is a Player. gardeOnTermine
     * follows the same callback pattern as the other turn-end Runnables.
     */
    private Player gardeActif = null;
    private UUID gardeProtege = null;
    private Runnable gardeOnTermine = null;
    /**
     * Black-wolf and seer-wolf action objects and players, each null until its setter runs. Their
     * accessors are spread through the rest of the class.
     */
    private LoupNoirAction activeLoupNoirAction;
    private Player loupNoirActif;
    private LoupVoyantAction activeLoupVoyantAction;
    private Player loupVoyantActif;
    public Player getGardeActif() { return gardeActif; }
    public void setGardeActif(Player p) { this.gardeActif = p; }
    public UUID getGardeProtege() { return gardeProtege; }
    public void setGardeProtege(UUID uuid) { this.gardeProtege = uuid; }
    public Runnable getGardeOnTermine() { return gardeOnTermine; }
    public void setGardeOnTermine(Runnable r) { this.gardeOnTermine = r; }

    /**
     * Both flags start false and change only through their setters. Nothing here resets them
     * between turns.
     */
    private boolean loupVoyantEnModeVoir = false;
    private boolean loupVoyantAEspionne = false;
    /**
     * Action object and player for the role abbreviated gml. Each starts null.
     */
    private GrandMechantLoupAction activeGmlAction;
    private Player gmlActif;
    public LoupVoyantAction getActiveLoupVoyantAction() { return activeLoupVoyantAction; }
    public void setActiveLoupVoyantAction(LoupVoyantAction a) { this.activeLoupVoyantAction = a; }
    public Player getLoupVoyantActif() { return loupVoyantActif; }
    public void setLoupVoyantActif(Player p) { this.loupVoyantActif = p; }
    public boolean isLoupVoyantEnModeVoir() { return loupVoyantEnModeVoir; }
    public void setLoupVoyantEnModeVoir(boolean b) { this.loupVoyantEnModeVoir = b; }
    public boolean isLoupVoyantAEspionne() { return loupVoyantAEspionne; }
    public void setLoupVoyantAEspionne(boolean b) { this.loupVoyantAEspionne = b; }

    /**
     * Defaults to false. It is read and written only through isGmlEnModeKill and setGmlEnModeKill.
     */
    private boolean gmlEnModeKill = false;
    private CorbeauAction activeCorbeauAction;
    private Player corbeauActif;
    public GrandMechantLoupAction getActiveGmlAction() { return activeGmlAction; }
    public void setActiveGmlAction(GrandMechantLoupAction a) { this.activeGmlAction = a; }
    public Player getGmlActif() { return gmlActif; }
    public void setGmlActif(Player p) { this.gmlActif = p; }
    public boolean isGmlEnModeKill() { return gmlEnModeKill; }
    public void setGmlEnModeKill(boolean b) { this.gmlEnModeKill = b; }

    /**
     * The designation flag defaults to false. corbeauCible stays null until setCorbeauCible is
     * called.
     */
    private boolean corbeauEnModeDesignation = false;
    private UUID corbeauCible = null;
    /**
     * Fox action object and player, each null until set. The inspection flag below starts false.
     */
    private RenardAction activeRenardAction;
    private Player renardActif;
    public CorbeauAction getActiveCorbeauAction() { return activeCorbeauAction; }
    public void setActiveCorbeauAction(CorbeauAction a) { this.activeCorbeauAction = a; }
    public Player getCorbeauActif() { return corbeauActif; }
    public void setCorbeauActif(Player p) { this.corbeauActif = p; }
    public boolean isCorbeauEnModeDesignation() { return corbeauEnModeDesignation; }
    public void setCorbeauEnModeDesignation(boolean b) { this.corbeauEnModeDesignation = b; }
    public UUID getCorbeauCible() { return corbeauCible; }
    public void setCorbeauCible(UUID id) { this.corbeauCible = id; }

    private boolean renardEnModeInspection = false;
    public RenardAction getActiveRenardAction() { return activeRenardAction; }
    public void setActiveRenardAction(RenardAction a) { this.activeRenardAction = a; }
    public Player getRenardActif() { return renardActif; }
    public void setRenardActif(Player p) { this.renardActif = p; }
    public boolean isRenardEnModeInspection() { return renardEnModeInspection; }
    public void setRenardEnModeInspection(boolean b) { this.renardEnModeInspection = b; }

    /**
     * Returns the action stored by setActiveLoupNoirAction, or null.
     */
    public LoupNoirAction getActiveLoupNoirAction() { return activeLoupNoirAction; }

    public void setActiveLoupNoirAction(LoupNoirAction a) { this.activeLoupNoirAction = a; }

    public Player getLoupNoirActif() { return loupNoirActif; }

    public void setLoupNoirActif(Player p) { this.loupNoirActif = p; }

    /**
     * Returns the VoteManager created in onEnable.
     */
    public VoteManager getVoteManager() { return voteManager; }

    /**
     * Null until setMaireUUID is called.
     */
    public UUID getMaireUUID() { return maireUUID; }

    /**
     * Overwrites any profile already stored for this UUID.
     */
    public void sauvegarderSkinOriginal(UUID uuid, PlayerProfile profile) {
        skinsOriginaux.put(uuid, profile);
    }

    /**
     * Returns null for a UUID that was never saved or has been removed.
     */
    public PlayerProfile getSkinOriginal(UUID uuid) {
        return skinsOriginaux.get(uuid);
    }

    /**
     * Does nothing when the UUID has no stored profile.
     */
    public void retirerSkinOriginal(UUID uuid) {
        skinsOriginaux.remove(uuid);
    }
}
