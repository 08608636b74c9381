package ixvifen.betterWereWolf.roles;

import java.util.LinkedHashMap;
import java.util.Map;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.roles.actions.AncienAction;
import ixvifen.betterWereWolf.roles.actions.AngeAction;
import ixvifen.betterWereWolf.roles.actions.AngeDechuAction;
import ixvifen.betterWereWolf.roles.actions.AssassinAction;
import ixvifen.betterWereWolf.roles.actions.ChevalierAction;
import ixvifen.betterWereWolf.roles.actions.ChienLoupAction;
import ixvifen.betterWereWolf.roles.actions.CorbeauAction;
import ixvifen.betterWereWolf.roles.actions.CupidonAction;
import ixvifen.betterWereWolf.roles.actions.DictateurAction;
import ixvifen.betterWereWolf.roles.actions.EnfantSauvageAction;
import ixvifen.betterWereWolf.roles.actions.GardeAction;
import ixvifen.betterWereWolf.roles.actions.GrandMechantLoupAction;
import ixvifen.betterWereWolf.roles.actions.IdiotVillageAction;
import ixvifen.betterWereWolf.roles.actions.JoueurDeFluteAction;
import ixvifen.betterWereWolf.roles.actions.LoupBlancAction;
import ixvifen.betterWereWolf.roles.actions.LoupGarouAction;
import ixvifen.betterWereWolf.roles.actions.LoupNoirAction;
import ixvifen.betterWereWolf.roles.actions.LoupVoyantAction;
import ixvifen.betterWereWolf.roles.actions.MontreurOursAction;
import ixvifen.betterWereWolf.roles.actions.NecromancienAction;
import ixvifen.betterWereWolf.roles.actions.PyromaneAction;
import ixvifen.betterWereWolf.roles.actions.RenardAction;
import ixvifen.betterWereWolf.roles.actions.SorciereAction;
import ixvifen.betterWereWolf.roles.actions.VoyanteAction;

import org.bukkit.Material;

/**
 * Static registry of all roles, keyed by the internal French name. Both maps are LinkedHashMap, so
 * iteration follows insertion order.
 */
public class RoleRegistry {

    private static final Map<String, Role> roles      = new LinkedHashMap<>();
    /**
     * Maps internal names to translation keys. It is filled once in the static block and never
     * cleared, unlike roles.
     */
    private static final Map<String, Lang> nomsTraduction = new LinkedHashMap<>();

    static {
        // ── Mappings nom interne (français) → clé de traduction ──
        nomsTraduction.put("Loup-Garou",            Lang.ROLE_LOUP_GAROU);
        // Keys must match the internal role names exactly, including accents and apostrophes, or
        // getNomTraduit falls back to the raw name.
        nomsTraduction.put("Voyante",               Lang.ROLE_VOYANTE);
        nomsTraduction.put("Sorcière",              Lang.ROLE_SORCIERE);
        nomsTraduction.put("Chasseur",              Lang.ROLE_CHASSEUR);
        nomsTraduction.put("Villageois",            Lang.ROLE_VILLAGEOIS);
        nomsTraduction.put("Cupidon",               Lang.ROLE_CUPIDON);
        nomsTraduction.put("Garde",                 Lang.ROLE_GARDE);
        nomsTraduction.put("Loup Blanc",            Lang.ROLE_LOUP_BLANC);
        nomsTraduction.put("Loup Noir",             Lang.ROLE_LOUP_NOIR);
        nomsTraduction.put("Loup Voyant",           Lang.ROLE_LOUP_VOYANT);
        nomsTraduction.put("Grand Méchant Loup",    Lang.ROLE_GRAND_MECHANT_LOUP);
        nomsTraduction.put("Corbeau",               Lang.ROLE_CORBEAU);
        nomsTraduction.put("Renard",                Lang.ROLE_RENARD);
        nomsTraduction.put("Montreur d'Ours",       Lang.ROLE_MONTREUR_OURS);
        nomsTraduction.put("Idiot du Village",      Lang.ROLE_IDIOT_VILLAGE);
        nomsTraduction.put("Chevalier à l'épée rouillée", Lang.ROLE_CHEVALIER);
        nomsTraduction.put("Enfant Sauvage",        Lang.ROLE_ENFANT_SAUVAGE);
        nomsTraduction.put("Chien-Loup",            Lang.ROLE_CHIEN_LOUP);
        nomsTraduction.put("Ancien",                Lang.ROLE_ANCIEN);
        nomsTraduction.put("Ange",                  Lang.ROLE_ANGE);
        nomsTraduction.put("Ange Déchu",            Lang.ROLE_ANGE_DECHU);
        nomsTraduction.put("Assassin",              Lang.ROLE_ASSASSIN);
        nomsTraduction.put("Joueur de Flûte",       Lang.ROLE_JOUEUR_FLUTE);
        nomsTraduction.put("Pyromane",              Lang.ROLE_PYROMANE);
        nomsTraduction.put("Dictateur",             Lang.ROLE_DICTATEUR);
        nomsTraduction.put("Nécromancien",          Lang.ROLE_NECROMANCIEN);
    }

    /**
     * Rebuilds every Role and action from scratch. Each action receives the given plugin instance.
     */
    public static void load(BetterWereWolf plugin) {
        // Clearing first lets a repeated load replace entries instead of keeping stale Role
        // objects. Callers still holding a Role from an earlier load keep the old instance.
        roles.clear();

        // ── Les Loups ──────────────────────────────────────────────────────────
        // Chaque nuit, ils choisissent une victime.
        Role loup = new Role(
                "Loup-Garou",
                "Chaque nuit, les loups choisissent une victime à éliminer.",
                Role.Camp.LOUP,
                Role.VictoireAvec.LOUP,
                true,
                6,
                2,
                Material.RED_WOOL
        );
        // The map key repeats the name passed to the constructor. The two must stay identical,
        // because lookups by getNom() go through get().
        loup.setAction(new LoupGarouAction(plugin));
        roles.put("Loup-Garou", loup);

        // ── La Voyante ────────────────────────────────────────────────────────
        // Chaque nuit, elle examine le rôle d'un joueur de son choix.
        Role voyante = new Role(
                "Voyante",
                "Chaque nuit, elle découvre le rôle d'un joueur.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                true,
                1,
                1,
                Material.PURPLE_WOOL
        );
        voyante.setAction(new VoyanteAction(plugin));
        roles.put("Voyante", voyante);

        // ── La Sorcière ───────────────────────────────────────────────────────
        // Peut sauver ou tuer une fois par partie.
        Role sorciere = new Role(
                "Sorcière",
                "Peut sauver ou tuer une fois par partie.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                true,
                1,
                3,
                Material.MAGENTA_WOOL
        );
        sorciere.setAction(new SorciereAction(plugin));
        roles.put("Sorcière", sorciere);

        // ── Le Chasseur ───────────────────────────────────────────────────────
        Role chasseur = new Role(
                "Chasseur",
                "S'il meurt, il peut tuer une autre personne avant de disparaître.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                false,
                1,
                80,
                Material.YELLOW_WOOL
        );
        // Chasseur gets no action, so getAction() returns null for it and callers must handle
        // that.
        roles.put("Chasseur", chasseur);

        // ── Le Villageois ─────────────────────────────────────────────────────
        Role villageois = new Role(
                "Villageois",
                "Ne possède aucun pouvoir spécial. Survivez aux loups !",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                false,
                10,
                99,
                Material.LIME_WOOL
        );
        // Villageois also has no action. Its limit of 10 per game is the highest of any role.
        roles.put("Villageois", villageois);

        // ── Cupidon ───────────────────────────────────────────────────────────
        // La première nuit, choisit deux amoureux.
        Role cupidon = new Role(
                "Cupidon",
                "La première nuit, choisit deux amoureux. Si l'un meurt, l'autre aussi.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                true,
                1,
                0,
                Material.PINK_WOOL
        );
        // Cupidon has priority 0, the lowest value assigned to any role here.
        cupidon.setAction(new CupidonAction(plugin));
        roles.put("Cupidon", cupidon);

        // ── Le Garde ──────────────────────────────────────────────────────────
        Role garde = new Role(
                "Garde",
                "Chaque nuit, protège un joueur des attaques. Ne peut pas protéger deux fois de suite la même personne.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                true,
                1,
                1,
                Material.CYAN_WOOL
        );
        garde.setAction(new GardeAction(plugin));
        roles.put("Garde", garde);

        // ── Loup Blanc ────────────────────────────────────────────────────────
        // Joue avec les loups mais gagne seul. Une nuit sur deux, tue un loup.
        Role loupBlanc = new Role(
                "Loup Blanc",
                "Joue avec les loups mais gagne seul. Une nuit sur deux, peut éliminer un loup.",
                Role.Camp.LOUP,
                Role.VictoireAvec.SEUL,
                true,
                1,
                3,
                Material.WHITE_WOOL
        );
        loupBlanc.setAction(new LoupBlancAction(plugin));
        roles.put("Loup Blanc", loupBlanc);

        // ── Loup Noir ─────────────────────────────────────────────────────────
        // Vote avec les loups. Une fois par partie, peut transformer la victime en loup.
        Role loupNoir = new Role(
                "Loup Noir",
                "Vote avec les loups la nuit. Une fois par partie, peut transformer la victime en Loup-Garou.",
                Role.Camp.LOUP,
                Role.VictoireAvec.LOUP,
                true,
                1,
                2,
                Material.BLACK_WOOL
        );
        loupNoir.setAction(new LoupNoirAction(plugin));
        roles.put("Loup Noir", loupNoir);

        // ── Loup Voyant ───────────────────────────────────────────────────────
        // Chaque nuit, espionne un rôle (sans voter) ou vote avec la meute.
        Role loupVoyant = new Role(
                "Loup Voyant",
                "Chaque nuit, espionner un rôle (sans voter) ou voter avec la meute.",
                Role.Camp.LOUP,
                Role.VictoireAvec.LOUP,
                true,
                1,
                1,
                Material.GRAY_WOOL
        );
        loupVoyant.setAction(new LoupVoyantAction(plugin));
        roles.put("Loup Voyant", loupVoyant);

        // ── Grand Méchant Loup ────────────────────────────────────────────────
        // Vote avec la meute. Toutes les 2 nuits, peut tuer une victime supplémentaire.
        Role grandMechantLoup = new Role(
                "Grand Méchant Loup",
                "Vote avec la meute. Toutes les 2 nuits, peut tuer une victime supplémentaire.",
                Role.Camp.LOUP,
                Role.VictoireAvec.LOUP,
                true,
                4,
                3,
                Material.BLACK_CONCRETE
        );
        grandMechantLoup.setAction(new GrandMechantLoupAction(plugin));
        // Grand Méchant Loup allows up to 4 per game and uses a concrete block instead of wool,
        // like the other later roles.
        roles.put("Grand Méchant Loup", grandMechantLoup);

        // ── Corbeau ───────────────────────────────────────────────────────────
        // Chaque nuit, désigne un joueur qui aura 2 votes d'office au vote du matin.
        Role corbeau = new Role(
                "Corbeau",
                "Chaque nuit, désigne un joueur qui reçoit 2 votes d'office lors du vote d'élimination du matin.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                true,
                5,
                1,
                Material.LIGHT_GRAY_WOOL
        );
        corbeau.setAction(new CorbeauAction(plugin));
        // Corbeau is limited to 5 per game, unlike most special roles, which are limited to 1.
        roles.put("Corbeau", corbeau);

        // ── Le Renard ─────────────────────────────────────────────────────────
        // Inspecte 3 joueurs. Si l'un est un loup, garde son pouvoir.
        Role renard = new Role(
                "Renard",
                "Inspecte 3 joueurs : si un loup s'y cache, conserve son pouvoir.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                true,
                1,
                15,
                Material.ORANGE_WOOL
        );
        renard.setAction(new RenardAction(plugin));
        roles.put("Renard", renard);

        // ── Le Montreur d'Ours ────────────────────────────────────────────────
        // Chaque matin, si un loup est son voisin, l'ours grogne.
        Role montreur = new Role(
                "Montreur d'Ours",
                "Chaque matin, si un loup est son voisin, l'ours grogne pour tout le village.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                false,
                1,
                99,
                Material.BROWN_WOOL
        );
        montreur.setAction(new MontreurOursAction(plugin));
        // joueLaNuit is false, but an action is still attached. A role can have an action without
        // playing at night.
        roles.put("Montreur d'Ours", montreur);

        // ── L'Idiot du Village ────────────────────────────────────────────────
        // S'il est éliminé par le village, il survit mais perd son droit de vote.
        Role idiot = new Role(
                "Idiot du Village",
                "S'il est éliminé par le village, il survit, révèle son rôle et perd son droit de vote.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                false,
                1,
                99,
                Material.GREEN_WOOL
        );
        idiot.setAction(new IdiotVillageAction(plugin));
        // Same pattern: no night turn, but an action is set. Several day roles share priority 99
        // with Villageois.
        roles.put("Idiot du Village", idiot);

        // ── Le Chevalier à l'épée rouillée ────────────────────────────────────
        // S'il meurt par les loups, il infecte le premier loup à sa gauche.
        Role chevalier = new Role(
                "Chevalier à l'épée rouillée",
                "S'il est tué par les loups, il infecte d'un tétanos le premier loup à sa gauche parmi les 2 positions de gauche.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                false,
                1,
                99,
                Material.LIGHT_BLUE_WOOL
        );
        chevalier.setAction(new ChevalierAction(plugin));
        roles.put("Chevalier à l'épée rouillée", chevalier);

        // ── L'Enfant Sauvage ──────────────────────────────────────────────────
        // Choisit un mentor la 1re nuit. Si le mentor meurt → devient Loup.
        Role enfant = new Role(
                "Enfant Sauvage",
                "Choisit un mentor la 1re nuit. Si le mentor meurt, il devient un Loup.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                true,
                1,
                10,
                Material.BLUE_WOOL
        );
        enfant.setAction(new EnfantSauvageAction(plugin));
        roles.put("Enfant Sauvage", enfant);

        // ── Le Chien-Loup ─────────────────────────────────────────────────────
        // La 1re nuit, choisit de rejoindre le Village ou les Loups.
        Role chienLoup = new Role(
                "Chien-Loup",
                "La 1re nuit, choisit de rejoindre le Village ou les Loups.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                true,
                1,
                6,
                Material.BROWN_CONCRETE
        );
        chienLoup.setAction(new ChienLoupAction(plugin));
        // Registered in Camp.VILLAGE even though the description lets the player join the wolves.
        // The camp stored here is only the starting value.
        roles.put("Chien-Loup", chienLoup);

        // ── L'Ancien ──────────────────────────────────────────────────────────
        // Survit à une attaque des loups. S'il meurt par le village, les villageois perdent leurs pouvoirs.
        Role ancien = new Role(
                "Ancien",
                "Résiste à une attaque des loups. S'il est tué par le village, les villageois perdent leurs pouvoirs.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                false,
                1,
                72,
                Material.LIME_CONCRETE
        );
        ancien.setAction(new AncienAction(plugin));
        roles.put("Ancien", ancien);

        // ── Ange ──────────────────────────────────────────────────────────────
        // Doit faire éliminer sa cible secrète par le village lors du premier vote.
        Role ange = new Role(
                "Ange",
                "Doit faire éliminer sa cible secrète lors du premier vote du village. S'il réussit, il gagne seul. Sinon, il devient Villageois.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.SEUL,
                false,
                1,
                99,
                Material.WHITE_CONCRETE
        );
        ange.setAction(new AngeAction(plugin));
        // Ange and the other SEUL roles are listed in Camp.VILLAGE. The win side and the camp are
        // independent fields.
        roles.put("Ange", ange);

        // ── Ange Déchu ────────────────────────────────────────────────────────
        // Choisit une cible la 1re nuit. Doit la faire éliminer par le village en 2 votes.
        Role angeDechu = new Role(
                "Ange Déchu",
                "Choisit sa cible la 1re nuit. Doit la faire éliminer par le village en 2 votes. Si la cible meurt la nuit, nouvelle cible aléatoire. Sinon, il meurt.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.SEUL,
                true,
                1,
                10,
                Material.RED_CONCRETE
        );
        angeDechu.setAction(new AngeDechuAction(plugin));
        roles.put("Ange Déchu", angeDechu);

        // ── L'Assassin ────────────────────────────────────────────────────────
        // Tue un joueur chaque nuit. Immunisé aux attaques des loups. Gagne seul si dernier survivant.
        Role assassin = new Role(
                "Assassin",
                "Tue un joueur chaque nuit. Immunisé aux attaques des loups. Gagne seul en étant le dernier survivant.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.SEUL,
                true,
                1,
                50,
                Material.LIGHT_GRAY_CONCRETE
        );
        assassin.setAction(new AssassinAction(plugin));
        roles.put("Assassin", assassin);

        // ── Le Joueur de Flûte ────────────────────────────────────────────────
        // Envoûte 1 ou 2 joueurs par nuit. Gagne seul quand tous les vivants sont envoûtés.
        Role joueurDeFlute = new Role(
                "Joueur de Flûte",
                "Envoûte 1 ou 2 joueurs par nuit. Gagne seul quand tous les joueurs vivants sont envoûtés.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.SEUL,
                true,
                1,
                55,
                Material.GRAY_CONCRETE
        );
        joueurDeFlute.setAction(new JoueurDeFluteAction(plugin));
        roles.put("Joueur de Flûte", joueurDeFlute);

        // ── Le Pyromane ───────────────────────────────────────────────────────
        // Huile des joueurs. Quand il allume le feu, tous les huilés meurent.
        Role pyromane = new Role(
                "Pyromane",
                "Huile des joueurs la nuit. Quand il allume le feu, tous les huilés meurent. Gagne seul en étant le dernier survivant.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.SEUL,
                true,
                1,
                60,
                Material.ORANGE_CONCRETE
        );
        pyromane.setAction(new PyromaneAction(plugin));
        roles.put("Pyromane", pyromane);

        // ── Le Dictateur ──────────────────────────────────────────────────────
        // À partir de la 2e nuit, tente un coup d'état. Frappe un loup → Maire.
        // Frappe un villageois → les deux meurent.
        Role dictateur = new Role(
                "Dictateur",
                "À partir de la 2e nuit, peut tenter un coup d'état. Frappe un loup → devient Maire. Frappe un villageois → meurt avec lui.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                true,
                1,
                45,
                Material.GREEN_CONCRETE
        );
        dictateur.setAction(new DictateurAction(plugin));
        roles.put("Dictateur", dictateur);

        // ── Le Nécromancien ───────────────────────────────────────────────────
        // Chaque nuit, peut communiquer avec les morts via un message partiellement censuré.
        Role necromancien = new Role(
                "Nécromancien",
                "Chaque nuit, peut communiquer avec les morts (messages partiellement censurés). Gagne avec le village.",
                Role.Camp.VILLAGE,
                Role.VictoireAvec.VILLAGE,
                true,
                1,
                20,
                Material.DEEPSLATE_TILES
        );
        necromancien.setAction(new NecromancienAction(plugin));
        // The last role registered. Because the map keeps insertion order, it is the last role
        // returned by getAll().
        roles.put("Nécromancien", necromancien);
    }

    /**
     * Returns null for an unknown name, and also for every name before load has run.
     */
    public static Role get(String nom) {
        return roles.get(nom);
    }

    /**
     * Returns the live internal map, not a copy. Changes made through it alter the registry, and a
     * later load clears them.
     */
    public static Map<String, Role> getAll() {
        return roles;
    }

    /**
     * Retourne le nom d'affichage traduit d'un rôle à partir de son nom interne (français).
     * Si le rôle n'est pas reconnu, retourne le nom interne inchangé.
     */
    public static String getNomTraduit(String nomInterne) {
        // Returns the unchanged name on a missing key, so a name with no translation still shows
        // up, just untranslated.
        Lang cle = nomsTraduction.get(nomInterne);
        if (cle == null) return nomInterne;
        // Reads the language through the plugin singleton, not the instance passed to load.
        return BetterWereWolf.getInstance().getLang().t(cle);
    }
}
