/*
 * Builds one common Forge configuration spec for the boss combat settings. A static block walks a
 * single ForgeConfigSpec.Builder through a shared attack-telegraph section and one section per
 * boss. Each nested config class pushes its own TOML table, defines typed values with a default
 * and an allowed range, and pops back to the root before the next section starts. The public final
 * fields hold value handles, not plain numbers, so readers call get() to see the currently loaded
 * setting. COMMON_SPEC is built only after every section has registered its keys, so any new
 * section must be constructed before that build call.
 */
package com.cyvebex.bossrefactortf.config;

import com.cyvebex.bossrefactortf.boss.naga.NagaCombatDefaults;

import net.minecraftforge.common.ForgeConfigSpec;

public final class BossRefactorTwilightForestConfig {
    /**
     * The finished spec that covers every table below. It is public so it can be registered as a
     * common config, and the section handles take their values from whatever file this spec is
     * loaded against.
     */
    public static final ForgeConfigSpec COMMON_SPEC;

    /**
     * Each section handle is assigned exactly once in the static block. Constructing it also
     * registers that section's keys on the shared builder as a side effect, so the handle and its
     * keys cannot be created separately.
     */
    public static final AttackTelegraphConfig ATTACK_TELEGRAPH;
    public static final KnightPhantomConfig KNIGHT_PHANTOM;
    public static final AlphaYetiConfig ALPHA_YETI;
    public static final MinoshroomConfig MINOSHROOM;
    public static final UrGhastConfig UR_GHAST;
    public static final NagaConfig NAGA;
    public static final LichConfig LICH;
    public static final HydraConfig HYDRA;
    public static final SnowQueenConfig SNOW_QUEEN;

    static {
        // A single builder is shared by every section so that all tables end up in one spec. The
        // builder is not kept after build() and is never reached from outside the static block.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Construction order sets the order of the tables in the written file but not their paths,
        // because each constructor pushes its own top-level name. Every constructor must leave the
        // builder at the root with matching push and pop counts; one missing pop would nest every
        // later section inside the previous one and change all of its keys.
        ATTACK_TELEGRAPH = new AttackTelegraphConfig(builder);
        KNIGHT_PHANTOM = new KnightPhantomConfig(builder);
        ALPHA_YETI = new AlphaYetiConfig(builder);
        MINOSHROOM = new MinoshroomConfig(builder);
        UR_GHAST = new UrGhastConfig(builder);
        NAGA = new NagaConfig(builder);
        LICH = new LichConfig(builder);
        HYDRA = new HydraConfig(builder);
        SNOW_QUEEN = new SnowQueenConfig(builder);
        // build() must come last, because a value defined after this call would not belong to
        // COMMON_SPEC. The fields are static finals, so an exception thrown by any constructor
        // above fails class initialization, and every later access to this class fails as well.
        COMMON_SPEC = builder.build();
    }

    /**
     * Private so the holder is never instantiated; everything is reached through the static
     * fields.
     */
    private BossRefactorTwilightForestConfig() {
    }

    /**
     * Drawing settings under the attack_telegraph table that are not tied to any one boss, so
     * changing a default here changes every marked attack that reads these handles.
     */
    public static final class AttackTelegraphConfig {
        public final ForgeConfigSpec.BooleanValue enabled;
        public final ForgeConfigSpec.DoubleValue maxRenderDistance;
        /**
         * The four channel keys are integers from 0 to 255. At their defaults they give a red
         * outline of 255, 35, 35 with alpha 210, which is 210 / 255, or about 82 percent opacity.
         */
        public final ForgeConfigSpec.IntValue red;
        public final ForgeConfigSpec.IntValue green;
        public final ForgeConfigSpec.IntValue blue;
        public final ForgeConfigSpec.IntValue alpha;
        public final ForgeConfigSpec.DoubleValue lineWidth;
        public final ForgeConfigSpec.BooleanValue fillEnabled;
        /**
         * Fill alpha has separate start and end keys, each from 0 to 255. The defaults rise from
         * 20 to 150, but the spec does not relate the two keys, so a start above the end is also
         * accepted.
         */
        public final ForgeConfigSpec.IntValue fillStartAlpha;
        public final ForgeConfigSpec.IntValue fillEndAlpha;
        /**
         * Range 8 to 256. At the default of 48, a full circle is split into 7.5-degree steps (360
         * / 48). At the minimum of 8, each step spans 45 degrees, so curves become visibly
         * angular.
         */
        public final ForgeConfigSpec.IntValue curveSegments;
        /**
         * Allowed from -4 to 4 blocks, so a telegraph can also be pushed below its reference
         * height. The default 0.08 only lifts it slightly.
         */
        public final ForgeConfigSpec.DoubleValue heightOffset;

        private AttackTelegraphConfig(ForgeConfigSpec.Builder builder) {
            // comment() attaches its text to the next push or define call. That is why each
            // comment call here is chained directly to the table or key it documents, and moving a
            // define away from its comment would move the text as well.
            builder.comment("Shared attack-range telegraph rendering settings.").push("attack_telegraph");
            enabled = builder.comment("Render attack-range telegraphs.").define("enabled", true);
            maxRenderDistance = builder.comment("Maximum render distance.")
                    .defineInRange("max_render_distance", 96.0D, 8.0D, 512.0D);
            red = builder.comment("Red channel.").defineInRange("red", 255, 0, 255);
            green = builder.comment("Green channel.").defineInRange("green", 35, 0, 255);
            blue = builder.comment("Blue channel.").defineInRange("blue", 35, 0, 255);
            alpha = builder.comment("Outline alpha.").defineInRange("alpha", 210, 0, 255);
            lineWidth = builder.comment("Requested line width; graphics hardware may clamp it.")
                    .defineInRange("line_width", 5.0D, 1.0D, 12.0D);
            fillEnabled = builder.comment("Fill marked attack areas.").define("fill_enabled", true);
            fillStartAlpha = builder.comment("Fill alpha at windup start.").defineInRange("fill_start_alpha", 20, 0, 255);
            fillEndAlpha = builder.comment("Fill alpha at windup completion.").defineInRange("fill_end_alpha", 150, 0, 255);
            curveSegments = builder.comment("Segments used for circles and arcs.")
                    .defineInRange("curve_segments", 48, 8, 256);
            heightOffset = builder.comment("Vertical telegraph offset.")
                    .defineInRange("height_offset", 0.08D, -4.0D, 4.0D);
            // Closes attack_telegraph. Without this pop, the knight_phantom table constructed next
            // would sit inside this table, and every one of its key paths would change.
            builder.pop();
        }
    }

    /**
     * Settings for the Minoshroom takeover under the minoshroom table. The enabled key sits at the
     * table's top level, beside the base_traits, cruise, sweep, stomp and second_phase sub-tables.
     */
    public static final class MinoshroomConfig {
        public final ForgeConfigSpec.BooleanValue enabled;
        /**
         * The scan interval runs from 1 to 1200 ticks. The default of 5 gives four scans per
         * second at 20 ticks per second, the rate the knight section's own shield text uses (60
         * ticks is 3 seconds).
         */
        public final ForgeConfigSpec.IntValue blockDestructionIntervalTicks;
        public final ForgeConfigSpec.DoubleValue blockDestructionHorizontalRange;
        public final ForgeConfigSpec.DoubleValue blockDestructionVerticalRange;
        /**
         * The radius and the fraction work as a pair: sources farther than the radius lose the
         * given fraction. At the defaults, a 10-point hit from 6 blocks away drops by 0.20 to 8,
         * while a hit from 3 blocks away keeps its full value.
         */
        public final ForgeConfigSpec.DoubleValue rangedDamageReductionRadius;
        public final ForgeConfigSpec.DoubleValue rangedDamageReduction;
        /**
         * Cruise length bounds of 1 to 1200 ticks each, so at most one minute. The defaults give a
         * window of 20 to 40 ticks, one to two seconds. The spec checks each bound only against
         * its own range, so keeping the minimum at or below the maximum is up to whoever edits the
         * file.
         */
        public final ForgeConfigSpec.IntValue cruiseMinimumTicks;
        public final ForgeConfigSpec.IntValue cruiseMaximumTicks;
        public final ForgeConfigSpec.DoubleValue cruiseNavigationSpeed;
        public final ForgeConfigSpec.IntValue sweepInitialWindupTicks;
        public final ForgeConfigSpec.DoubleValue sweepDashMaximumDistance;
        public final ForgeConfigSpec.IntValue sweepDashDurationTicks;
        public final ForgeConfigSpec.DoubleValue sweepDashNavigationSpeed;
        public final ForgeConfigSpec.DoubleValue sweepDashHitboxInflation;
        public final ForgeConfigSpec.DoubleValue sweepDashDamageMultiplier;
        public final ForgeConfigSpec.IntValue sweepStrikeWindupTicks;
        public final ForgeConfigSpec.DoubleValue sweepStrikeRadius;
        public final ForgeConfigSpec.DoubleValue sweepStrikeArcDegrees;
        public final ForgeConfigSpec.DoubleValue sweepStrikeDamageMultiplier;
        public final ForgeConfigSpec.IntValue sweepParryStunTicks;
        public final ForgeConfigSpec.DoubleValue sweepRepeatProbability;
        public final ForgeConfigSpec.IntValue sweepMaximumRepeats;
        public final ForgeConfigSpec.IntValue secondPhaseMinimumSweepRounds;
        public final ForgeConfigSpec.IntValue stompWindupTicks;
        public final ForgeConfigSpec.DoubleValue stompRadius;
        public final ForgeConfigSpec.DoubleValue stompSelectionProbability;
        public final ForgeConfigSpec.DoubleValue stompDamageMultiplier;
        public final ForgeConfigSpec.DoubleValue stompHorizontalKnockback;
        public final ForgeConfigSpec.DoubleValue stompMinimumVerticalVelocity;
        public final ForgeConfigSpec.IntValue secondPhaseStompCount;
        public final ForgeConfigSpec.IntValue secondPhaseStompIntervalTicks;
        public final ForgeConfigSpec.DoubleValue secondPhaseHealthFraction;
        public final ForgeConfigSpec.DoubleValue secondPhaseWindupMultiplier;
        public final ForgeConfigSpec.DoubleValue secondPhaseDamageMultiplier;
        public final ForgeConfigSpec.DoubleValue secondPhaseSpeedMultiplier;
        public final ForgeConfigSpec.DoubleValue secondPhaseRedTint;
        public final ForgeConfigSpec.DoubleValue secondPhaseGreenTint;
        public final ForgeConfigSpec.DoubleValue secondPhaseBlueTint;

        private MinoshroomConfig(ForgeConfigSpec.Builder builder) {
            builder.comment("Minoshroom combat takeover settings.").push("minoshroom");
            enabled = builder.comment("Enable the complete Minoshroom combat takeover.").define("enabled", true);

            builder.comment("Base traits.").push("base_traits");
            blockDestructionIntervalTicks = builder.comment("Ticks between close-range block destruction scans.")
                    .defineInRange("block_destruction_interval_ticks", 5, 1, 1200);
            blockDestructionHorizontalRange = builder.comment("Horizontal inflation of the block destruction bounds.")
                    .defineInRange("block_destruction_horizontal_range", 0.5D, 0.0D, 8.0D);
            blockDestructionVerticalRange = builder.comment("Vertical inflation of the block destruction bounds.")
                    .defineInRange("block_destruction_vertical_range", 0.5D, 0.0D, 8.0D);
            rangedDamageReductionRadius = builder.comment(
                            "Damage sources beyond this three-dimensional distance are reduced.")
                    .defineInRange("ranged_damage_reduction_radius", 4.0D, 0.0D, 128.0D);
            rangedDamageReduction = builder.comment("Fraction of distant source-position damage prevented.")
                    .defineInRange("ranged_damage_reduction", 0.20D, 0.0D, 1.0D);
            builder.pop();

            builder.comment("Cruise scheduling.").push("cruise");
            cruiseMinimumTicks = builder.defineInRange("minimum_ticks", 20, 1, 1200);
            cruiseMaximumTicks = builder.defineInRange("maximum_ticks", 40, 1, 1200);
            cruiseNavigationSpeed = builder.defineInRange("navigation_speed", 1.0D, 0.0D, 20.0D);
            builder.pop();

            builder.comment("Repeated dash and sweep rounds.").push("sweep");
            // The 20-tick floor guarantees one second of warning in the stored value. The
            // phase-two windup_multiplier is a separate key whose range starts at 0, so the floor
            // applies only to this stored number and not to any scaled result.
            sweepInitialWindupTicks = builder.defineInRange("initial_windup_ticks", 20, 20, 1200);
            // Dash reach and dash time are read together. At the defaults, 6 blocks over 8 ticks
            // averages 0.75 blocks per tick, and a distance of 0 is allowed.
            sweepDashMaximumDistance = builder.defineInRange("dash_maximum_distance", 6.0D, 0.0D, 128.0D);
            sweepDashDurationTicks = builder.defineInRange("dash_duration_ticks", 8, 1, 1200);
            sweepDashNavigationSpeed = builder.defineInRange("dash_navigation_speed", 1.5D, 0.0D, 20.0D);
            sweepDashHitboxInflation = builder.defineInRange("dash_hitbox_inflation", 0.5D, 0.0D, 16.0D);
            sweepDashDamageMultiplier = builder.defineInRange("dash_damage_multiplier", 1.0D, 0.0D, 100.0D);
            sweepStrikeWindupTicks = builder.defineInRange("strike_windup_ticks", 5, 1, 1200);
            sweepStrikeRadius = builder.defineInRange("strike_radius", 4.0D, 0.1D, 64.0D);
            // Unlike the hydra section's half-angle keys, this is the whole arc. The default 180
            // covers a half circle, 360 covers a full ring, and 1 is the narrowest value allowed.
            sweepStrikeArcDegrees = builder.defineInRange("strike_arc_degrees", 180.0D, 1.0D, 360.0D);
            // The strike multiplier of 1.5 is set against the dash multiplier of 1.0. At the
            // defaults, the strike therefore scales attack damage half again as much as dash
            // contact does.
            sweepStrikeDamageMultiplier = builder.defineInRange("strike_damage_multiplier", 1.5D, 0.0D, 100.0D);
            // The parry stun is confined to 30 to 100 ticks, 1.5 to 5 seconds. This is the same
            // band used by the parry feedback keys in the yeti, hydra, lich, naga, knight and
            // ice-shield settings.
            sweepParryStunTicks = builder.defineInRange("parry_stun_ticks", 40, 30, 100);
            sweepRepeatProbability = builder.defineInRange("repeat_probability", 0.5D, 0.0D, 1.0D);
            // The upper bound of 100 repeats is why the phase-two minimum below tops out at 101:
            // one initial round plus 100 repeats. With the default of 4, a sequence can run to
            // five rounds in all.
            sweepMaximumRepeats = builder.comment("Maximum full rounds after the initial round.")
                    .defineInRange("maximum_repeats", 4, 0, 100);
            // This key counts total rounds, including the first. Its range of 1 to 101 mirrors 1 +
            // maximum_repeats, but the spec does not tie the two keys, so a minimum larger than 1
            // + maximum_repeats is still accepted.
            secondPhaseMinimumSweepRounds = builder.comment("Minimum total sweep rounds in phase two.")
                    .defineInRange("second_phase_minimum_rounds", 2, 1, 101);
            builder.pop();

            builder.comment("Ground stomp.").push("stomp");
            // The stomp windup defaults to 30 ticks, 1.5 seconds. Unlike the sweep windup, it may
            // go as low as 1 tick.
            stompWindupTicks = builder.defineInRange("windup_ticks", 30, 1, 1200);
            stompRadius = builder.defineInRange("radius", 5.0D, 0.1D, 64.0D);
            stompSelectionProbability = builder.comment(
                            "Chance to select stomp when the target is within range.")
                    .defineInRange("selection_probability", 0.25D, 0.0D, 1.0D);
            stompDamageMultiplier = builder.defineInRange("damage_multiplier", 1.0D, 0.0D, 100.0D);
            stompHorizontalKnockback = builder.defineInRange("horizontal_knockback", 1.0D, 0.0D, 16.0D);
            // The name marks this as a floor on upward velocity rather than a fixed launch speed.
            // The default is 0.6, and 0 is allowed.
            stompMinimumVerticalVelocity = builder.defineInRange("minimum_vertical_velocity", 0.6D, 0.0D, 16.0D);
            // Phase-two stomp repetition. At the defaults, there are two stomps spaced 10 ticks,
            // or half a second, apart. Both keys have a floor of 1, so there is always at least
            // one stomp and a nonzero interval.
            secondPhaseStompCount = builder.defineInRange("second_phase_count", 2, 1, 100);
            secondPhaseStompIntervalTicks = builder.defineInRange("second_phase_interval_ticks", 10, 1, 1200);
            builder.pop();

            builder.comment("Second phase.").push("second_phase");
            // Phase two starts strictly below the fraction. At 0.50, a boss at exactly half health
            // is still in phase one, and at 0.0 no non-negative health fraction qualifies.
            secondPhaseHealthFraction = builder.comment(
                            "Phase two starts strictly below this health fraction.")
                    .defineInRange("health_fraction", 0.50D, 0.0D, 1.0D);
            // Read as a multiplier, 0.5 turns a 30-tick stomp windup into 15 ticks. The range
            // includes 0, and values above 1 lengthen windups instead. Damage and speed use the
            // same 0 to 20 range, with defaults of 1.2.
            secondPhaseWindupMultiplier = builder.defineInRange("windup_multiplier", 0.50D, 0.0D, 20.0D);
            secondPhaseDamageMultiplier = builder.defineInRange("damage_multiplier", 1.20D, 0.0D, 20.0D);
            secondPhaseSpeedMultiplier = builder.defineInRange("speed_multiplier", 1.20D, 0.0D, 20.0D);
            // Tint channels are multipliers from 0 to 1 on the model color. The defaults of 1.0,
            // 0.35 and 0.35 keep red and cut green and blue to about a third, which gives a red
            // cast. These keys can only darken a channel, never brighten it.
            secondPhaseRedTint = builder.comment("Red multiplier for the phase-two full-model tint.")
                    .defineInRange("red_tint", 1.0D, 0.0D, 1.0D);
            secondPhaseGreenTint = builder.comment("Green multiplier for the phase-two full-model tint.")
                    .defineInRange("green_tint", 0.35D, 0.0D, 1.0D);
            secondPhaseBlueTint = builder.comment("Blue multiplier for the phase-two full-model tint.")
                    .defineInRange("blue_tint", 0.35D, 0.0D, 1.0D);
            builder.pop();
            // Two pops are needed here: the first closes second_phase and the second leaves the
            // minoshroom table, returning the builder to the root.
            builder.pop();
        }
    }


    /**
     * Alpha Yeti settings under alpha_yeti. The cruise and rest keys sit at the table's top level,
     * followed by the rampage, pursuit, stomp, second_phase and parry sub-tables.
     */
    public static final class AlphaYetiConfig {
        public final ForgeConfigSpec.BooleanValue enabled;

        public final ForgeConfigSpec.IntValue cruiseMinimumTicks;
        public final ForgeConfigSpec.IntValue cruiseMaximumTicks;
        public final ForgeConfigSpec.IntValue restDurationTicks;

        public final ForgeConfigSpec.IntValue rampageDurationTicks;
        public final ForgeConfigSpec.DoubleValue rampageRange;

        public final ForgeConfigSpec.IntValue pursuitRoarTicks;
        public final ForgeConfigSpec.IntValue pursuitDurationTicks;
        public final ForgeConfigSpec.DoubleValue pursuitSpeedMultiplier;
        public final ForgeConfigSpec.IntValue pursuitDamageIntervalTicks;
        public final ForgeConfigSpec.DoubleValue pursuitHitboxInflation;
        public final ForgeConfigSpec.IntValue pursuitKnockbackIntervalTicks;
        public final ForgeConfigSpec.DoubleValue pursuitKnockbackStrength;

        public final ForgeConfigSpec.IntValue stompWindupTicks;
        public final ForgeConfigSpec.DoubleValue stompRadius;
        public final ForgeConfigSpec.DoubleValue stompHorizontalKnockback;
        public final ForgeConfigSpec.DoubleValue stompVerticalVelocity;
        public final ForgeConfigSpec.IntValue fallingIceRingCount;
        public final ForgeConfigSpec.DoubleValue fallingIceMaximumRadius;
        public final ForgeConfigSpec.IntValue fallingIceRingWindupTicks;
        public final ForgeConfigSpec.IntValue fallingIcePerRing;
        public final ForgeConfigSpec.DoubleValue fallingIceSpawnHeight;

        public final ForgeConfigSpec.IntValue secondPhaseIceWindupTicks;
        public final ForgeConfigSpec.DoubleValue secondPhaseIceRadius;
        public final ForgeConfigSpec.IntValue secondPhaseIceCount;

        public final ForgeConfigSpec.BooleanValue slashBladeParryEnabled;
        public final ForgeConfigSpec.IntValue parryFeedbackTicks;

        private AlphaYetiConfig(ForgeConfigSpec.Builder builder) {
            builder.comment("Alpha Yeti combat refactor settings.").push("alpha_yeti");
            enabled = builder.comment("Enable the complete Alpha Yeti combat takeover.")
                    .define("enabled", true);

            cruiseMinimumTicks = builder.comment("Minimum cruise duration after a skill, in ticks.")
                    .defineInRange("cruise_minimum_ticks", 15, 1, 1200);
            cruiseMaximumTicks = builder.comment("Maximum cruise duration after a skill, in ticks.")
                    .defineInRange("cruise_maximum_ticks", 35, 1, 1200);
            // Rest defaults to 200 ticks, ten seconds, and may reach 2400 ticks, two minutes. That
            // ceiling is twice the 1200-tick cruise bounds.
            restDurationTicks = builder.comment("Rest duration after reaching three fatigue, in ticks.")
                    .defineInRange("rest_duration_ticks", 200, 1, 2400);

            builder.comment("Ice Rampage.").push("rampage");
            // The rampage lasts 180 ticks, nine seconds, by default, with a 2400-tick ceiling. Its
            // marked range of 1 to 128 blocks defaults to 30, three times the stomp radius below.
            rampageDurationTicks = builder.comment("Rampage duration, in ticks.")
                    .defineInRange("duration_ticks", 180, 1, 2400);
            rampageRange = builder.comment("Marked maximum horizontal danger range for rampage effects.")
                    .defineInRange("range", 30.0D, 1.0D, 128.0D);
            builder.pop();

            builder.comment("Enraged Pursuit.").push("pursuit");
            pursuitRoarTicks = builder.comment("Stationary roar windup, in ticks.")
                    .defineInRange("roar_ticks", 20, 1, 1200);
            // The duration floor is 20 ticks. At the defaults, the 120-tick pursuit spans six
            // 20-tick damage intervals and twenty-four 5-tick knockback intervals.
            pursuitDurationTicks = builder.comment("Pursuit duration, in ticks.")
                    .defineInRange("duration_ticks", 120, 20, 2400);
            // Multiplier from 0 to 20 applied to navigation speed during pursuit. The default of
            // 1.5 moves half again as fast, and 0 is allowed.
            pursuitSpeedMultiplier = builder.comment("Navigation speed multiplier during pursuit.")
                    .defineInRange("speed_multiplier", 1.5D, 0.0D, 20.0D);
            pursuitDamageIntervalTicks = builder.comment("Ticks between 100% attack-damage pulses.")
                    .defineInRange("damage_interval_ticks", 20, 1, 1200);
            pursuitHitboxInflation = builder.comment("Extra horizontal reach around the Alpha Yeti during pursuit.")
                    .defineInRange("hitbox_inflation", 0.5D, 0.0D, 16.0D);
            pursuitKnockbackIntervalTicks = builder.comment("Ticks between continuous pursuit knockback pulses.")
                    .defineInRange("knockback_interval_ticks", 5, 1, 1200);
            pursuitKnockbackStrength = builder.comment("Strength of each pursuit knockback pulse.")
                    .defineInRange("knockback_strength", 0.6D, 0.0D, 16.0D);
            builder.pop();

            builder.comment("Frost Beast Stomp.").push("stomp");
            stompWindupTicks = builder.comment("Stomp windup, in ticks.")
                    .defineInRange("windup_ticks", 30, 1, 1200);
            // The stomp hit reaches 10 blocks with 0.8 horizontal knockback and an upward floor of
            // 1.0. The falling-ice keys in the same table reach out to 12 blocks, beyond the stomp
            // radius.
            stompRadius = builder.comment("Radius of the 150% stomp hit.")
                    .defineInRange("radius", 10.0D, 1.0D, 64.0D);
            stompHorizontalKnockback = builder.comment("Horizontal knockback from the stomp hit.")
                    .defineInRange("horizontal_knockback", 0.8D, 0.0D, 16.0D);
            stompVerticalVelocity = builder.comment("Minimum upward velocity from the stomp hit.")
                    .defineInRange("vertical_velocity", 1.0D, 0.0D, 16.0D);
            // Ring count runs from 1 to 32 and the per-ring block count from 1 to 128. At the
            // defaults, four rings of twelve blocks give 48 falling-ice blocks, and each ring has
            // its own 20-tick warning.
            fallingIceRingCount = builder.comment("Number of sequential falling-ice rings.")
                    .defineInRange("falling_ice_ring_count", 4, 1, 32);
            fallingIceMaximumRadius = builder.comment("Radius reached by the final falling-ice ring.")
                    .defineInRange("falling_ice_maximum_radius", 12.0D, 1.0D, 64.0D);
            fallingIceRingWindupTicks = builder.comment("Warning time for each falling-ice ring, in ticks.")
                    .defineInRange("falling_ice_ring_windup_ticks", 20, 1, 1200);
            fallingIcePerRing = builder.comment("Visible falling-ice blocks spawned around each ring.")
                    .defineInRange("falling_ice_per_ring", 12, 1, 128);
            // The spawn height has a floor of 2 blocks and defaults to 10. The second_phase table
            // and the snow_queen phase_two table do not share this key.
            fallingIceSpawnHeight = builder.comment("Preferred height above impact points for falling ice.")
                    .defineInRange("falling_ice_spawn_height", 10.0D, 2.0D, 64.0D);
            builder.pop();

            builder.comment("Second phase.").push("second_phase");
            // Second-phase ice has its own table and keys, separate from the stomp's ring
            // settings, so tuning one does not change the other. At the defaults, it uses a
            // 20-tick warning, a 2.5-block radius and six visible blocks per impact.
            secondPhaseIceWindupTicks = builder.comment("Warning time for independent falling ice, in ticks.")
                    .defineInRange("falling_ice_windup_ticks", 20, 1, 1200);
            secondPhaseIceRadius = builder.comment("Impact radius of independent falling ice.")
                    .defineInRange("falling_ice_radius", 2.5D, 0.5D, 32.0D);
            secondPhaseIceCount = builder.comment("Visible falling-ice blocks per independent impact.")
                    .defineInRange("falling_ice_count", 6, 1, 64);
            builder.pop();

            builder.comment("Optional SlashBlade parry integration.").push("parry");
            // A boolean gate for the optional parry integration. Its feedback duration uses the
            // same 30 to 100 tick band as the other sections' parry keys.
            slashBladeParryEnabled = builder.comment("Allow SlashBlade parries to add pursuit imbalance.")
                    .define("slashblade_enabled", true);
            parryFeedbackTicks = builder.comment("Feedback duration returned to the parry integration, in ticks.")
                    .defineInRange("feedback_ticks", 30, 30, 100);
            builder.pop();
            // Closes alpha_yeti after the nested parry table has been popped.
            builder.pop();
        }
    }

    /**
     * Ur-Ghast settings under ur_ghast: top-level damage and defense keys, followed by the modes,
     * fireball, mist and tantrum_visuals sub-tables.
     */
    public static final class UrGhastConfig {
        public final ForgeConfigSpec.BooleanValue enabled;
        /**
         * The base value that the skill multipliers below scale. At the defaults, the fireball
         * center is 1.5 × 10 = 15 and a mist pulse is 0.2 × 10 = 2.
         */
        public final ForgeConfigSpec.DoubleValue baseAttackDamage;
        /**
         * Zero is allowed here, which lets a hurt sound play on every hit. The default of 20 ticks
         * limits it to one per second.
         */
        public final ForgeConfigSpec.IntValue hurtSoundCooldownTicks;
        /**
         * The fraction of incoming damage prevented while enraged. At 0.75, a 20-point hit leaves
         * 5, and at 1.0 the boss would take nothing in that state.
         */
        public final ForgeConfigSpec.DoubleValue tantrumDamageReduction;
        /**
         * A percentage of maximum health, from 0.1 to 100. At 6.0, sixteen full intervals fit
         * between full health and zero, and at 100 only one fits.
         */
        public final ForgeConfigSpec.DoubleValue minionSummonHealthIntervalPercent;

        /**
         * One length shared by the patrol and offensive modes. 400 ticks is 20 seconds, and the
         * 12000-tick ceiling is ten minutes.
         */
        public final ForgeConfigSpec.IntValue modeDurationTicks;
        public final ForgeConfigSpec.DoubleValue offensiveSpeedMultiplier;
        /**
         * Measured from the target's feet. It may be as low as -32, which places the chase point
         * below the target, and the default is 4 blocks above.
         */
        public final ForgeConfigSpec.DoubleValue offensiveHeightOffset;
        /**
         * A retention fraction from 0 to 1. At 0.5 half of the trap control is kept, at 0 none is
         * kept, and at 1 all of it is kept.
         */
        public final ForgeConfigSpec.DoubleValue offensiveTrapDurationMultiplier;

        public final ForgeConfigSpec.IntValue fireballWindupTicks;
        /**
         * The 60-tick cooldown is three seconds, three times the 20-tick windup at the defaults.
         */
        public final ForgeConfigSpec.IntValue fireballCooldownTicks;
        /**
         * Per the key's own text, this scale affects only the client-side look. The size of the
         * moving explosion box is set separately by explosion_radius.
         */
        public final ForgeConfigSpec.DoubleValue fireballVisualScale;
        public final ForgeConfigSpec.DoubleValue fireballDamageMultiplier;
        /**
         * This is the half-size of a box, so the default 4 gives an 8-block-wide cube around the
         * fireball rather than a sphere.
         */
        public final ForgeConfigSpec.DoubleValue fireballExplosionRadius;
        /**
         * Zero disables burning from a hit; the default 100 ticks is five seconds of fire.
         */
        public final ForgeConfigSpec.IntValue fireballIgniteTicks;

        public final ForgeConfigSpec.IntValue mistWindupTicks;
        public final ForgeConfigSpec.IntValue mistDamageDurationTicks;
        public final ForgeConfigSpec.IntValue mistCooldownTicks;
        public final ForgeConfigSpec.IntValue mistDamageIntervalTicks;
        public final ForgeConfigSpec.DoubleValue mistDamageMultiplier;
        public final ForgeConfigSpec.DoubleValue mistRadius;
        public final ForgeConfigSpec.DoubleValue mistHeight;
        public final ForgeConfigSpec.DoubleValue mistTeleportHeight;
        public final ForgeConfigSpec.IntValue mistParticlesPerColumn;

        public final ForgeConfigSpec.IntValue tantrumRedSmokeParticlesPerTick;
        public final ForgeConfigSpec.IntValue tantrumEnergyRingIntervalTicks;
        public final ForgeConfigSpec.IntValue tantrumEnergyRingParticles;

        private UrGhastConfig(ForgeConfigSpec.Builder builder) {
            builder.comment("Ur-Ghast combat takeover settings.").push("ur_ghast");
            enabled = builder.comment("Enable the complete Ur-Ghast combat takeover.")
                    .define("enabled", true);
            baseAttackDamage = builder.comment(
                            "Base attack damage used by custom Ur-Ghast skills.")
                    .defineInRange("base_attack_damage", 10.0D, 0.0D, 1000.0D);
            hurtSoundCooldownTicks = builder.comment("Minimum ticks between Ur-Ghast hurt sounds.")
                    .defineInRange("hurt_sound_cooldown_ticks", 20, 0, 1200);
            tantrumDamageReduction = builder.comment(
                            "Incoming damage fraction prevented while enraged. 0.75 is 75%.")
                    .defineInRange("tantrum_damage_reduction", 0.75D, 0.0D, 1.0D);
            minionSummonHealthIntervalPercent = builder.comment(
                            "Maximum-health percentage lost between minion summon waves.")
                    .defineInRange("minion_summon_health_interval_percent", 6.0D, 0.1D, 100.0D);

            builder.comment("Patrol and offensive mode switching.").push("modes");
            modeDurationTicks = builder.comment("Duration of each mode, in ticks.")
                    .defineInRange("duration_ticks", 400, 1, 12000);
            offensiveSpeedMultiplier = builder.comment(
                            "Flight-speed multiplier in offensive mode.")
                    .defineInRange("offensive_speed_multiplier", 1.3D, 0.0D, 10.0D);
            offensiveHeightOffset = builder.comment(
                            "Offensive chase height above the target's feet.")
                    .defineInRange("offensive_height_offset", 4.0D, -32.0D, 64.0D);
            offensiveTrapDurationMultiplier = builder.comment(
                            "Fraction of trap control retained in offensive mode.")
                    .defineInRange("offensive_trap_duration_multiplier", 0.5D, 0.0D, 1.0D);
            builder.pop();

            builder.comment("Giant Fireball.").push("fireball");
            fireballWindupTicks = builder.comment("Fireball windup, in ticks.")
                    .defineInRange("windup_ticks", 20, 1, 1200);
            fireballCooldownTicks = builder.comment(
                            "Delay between ordinary fireball attacks, in ticks.")
                    .defineInRange("cooldown_ticks", 60, 1, 2400);
            fireballVisualScale = builder.comment(
                            "Client-side visual scale of Ur-Ghast fireballs. Vanilla is 3.0.")
                    .defineInRange("visual_scale", 9.0D, 0.1D, 64.0D);
            fireballDamageMultiplier = builder.comment(
                            "Center damage multiplier. 1.5 is 150% attack damage.")
                    .defineInRange("damage_multiplier", 1.5D, 0.0D, 100.0D);
            fireballExplosionRadius = builder.comment("Half-size of the moving explosion AABB.")
                    .defineInRange("explosion_radius", 4.0D, 0.1D, 64.0D);
            fireballIgniteTicks = builder.comment("Burn duration applied by a fireball hit, in ticks.")
                    .defineInRange("ignite_ticks", 100, 0, 12000);
            builder.pop();

            builder.comment("Arsenic-Lead Mist.").push("mist");
            // Mist timings at the defaults: 60 ticks of harmless warning, 100 ticks of damage with
            // pulses every 20 ticks (five pulse intervals), and a 200-tick cooldown. Each timing
            // key has a floor of 1.
            mistWindupTicks = builder.comment("Harmless mist warning duration, in ticks.")
                    .defineInRange("windup_ticks", 60, 1, 2400);
            mistDamageDurationTicks = builder.comment(
                            "Mist damage duration after teleporting, in ticks.")
                    .defineInRange("damage_duration_ticks", 100, 1, 2400);
            mistCooldownTicks = builder.comment("Mist skill cooldown, in ticks.")
                    .defineInRange("cooldown_ticks", 200, 1, 12000);
            mistDamageIntervalTicks = builder.comment("Ticks between mist damage pulses.")
                    .defineInRange("damage_interval_ticks", 20, 1, 1200);
            mistDamageMultiplier = builder.comment(
                            "Damage per mist pulse. 0.2 is 20% attack damage.")
                    .defineInRange("damage_multiplier", 0.2D, 0.0D, 100.0D);
            // Each column is 6 blocks in radius, so 12 blocks across, and 24 blocks tall at the
            // defaults.
            mistRadius = builder.comment("Horizontal radius of each mist column.")
                    .defineInRange("radius", 6.0D, 0.1D, 64.0D);
            mistHeight = builder.comment("Height of each mist column.")
                    .defineInRange("height", 24.0D, 1.0D, 128.0D);
            // Zero is allowed, which puts the teleport at the patrol point's own height.
            mistTeleportHeight = builder.comment("Teleport height above the destination patrol point.")
                    .defineInRange("teleport_height", 20.0D, 0.0D, 128.0D);
            mistParticlesPerColumn = builder.comment("Crimson mist particles emitted per column update.")
                    .defineInRange("particles_per_column", 8, 1, 128);
            builder.pop();

            builder.comment("Enraged visual effects.").push("tantrum_visuals");
            // Zero turns the extra red smoke off. At 4 per client tick, that is 80 particles per
            // second.
            tantrumRedSmokeParticlesPerTick = builder.comment(
                            "Additional red smoke particles emitted each client tick.")
                    .defineInRange("red_smoke_particles_per_tick", 4, 0, 64);
            // Energy rings every 10 ticks, twice a second, with 24 particles each, make 48 ring
            // particles per second at the defaults. The floor of 4 keeps at least four points in
            // every ring.
            tantrumEnergyRingIntervalTicks = builder.comment("Ticks between red energy rings.")
                    .defineInRange("energy_ring_interval_ticks", 10, 1, 1200);
            tantrumEnergyRingParticles = builder.comment("Particles in each red energy ring.")
                    .defineInRange("energy_ring_particles", 24, 4, 256);
            builder.pop();
            // Closes ur_ghast after the tantrum_visuals table has been popped.
            builder.pop();
        }
    }


    /**
     * Hydra settings under hydra: shared damage and timing keys, then evil_fireball, then shield
     * and melee keys at the top level, then the bite, sweep, slam, fire_lord, fire_lord_beams,
     * second_phase_beams and beams sub-tables. The fields are declared in a different order than
     * they are defined, so the field list is not a map of the file.
     */
    public static final class HydraConfig {
        public final ForgeConfigSpec.BooleanValue enabled;
        /**
         * The base value that every custom Hydra multiplier scales. At 16, a bite deals 16 and a
         * slam 24 (1.5×). Below half health, the 1.2 phase multiplier lifts the bite to 19.2.
         */
        public final ForgeConfigSpec.DoubleValue baseAttackDamage;
        public final ForgeConfigSpec.DoubleValue secondPhaseDamageMultiplier;
        /**
         * The split of fire-skill damage. At 0.30, a 10-point hit is 3 physical and 7 fire; 0
         * makes it all fire and 1 makes it all physical.
         */
        public final ForgeConfigSpec.DoubleValue firePhysicalDamageFraction;
        /**
         * Both the interval and the recovery allow 0, which means no pause between ordinary
         * attacks or after a chain.
         */
        public final ForgeConfigSpec.IntValue ordinaryAttackIntervalTicks;
        public final ForgeConfigSpec.IntValue recoveryTicks;

        public final ForgeConfigSpec.IntValue evilFireballWindupTicks;
        public final ForgeConfigSpec.IntValue evilFireballCooldownTicks;
        public final ForgeConfigSpec.DoubleValue evilFireballSpeed;
        public final ForgeConfigSpec.DoubleValue evilFireballTrackingTurnDegrees;
        public final ForgeConfigSpec.DoubleValue evilFireballVisualScale;
        public final ForgeConfigSpec.IntValue evilFireballLifetimeTicks;
        public final ForgeConfigSpec.IntValue evilFireballAuraIntervalTicks;
        public final ForgeConfigSpec.DoubleValue evilFireballAuraRadius;
        public final ForgeConfigSpec.DoubleValue evilFireballAuraDamageMultiplier;
        public final ForgeConfigSpec.DoubleValue evilFireballExplosionRadius;
        public final ForgeConfigSpec.DoubleValue evilFireballExplosionDamageMultiplier;
        public final ForgeConfigSpec.IntValue evilFireballIgniteTicks;
        public final ForgeConfigSpec.IntValue evilFireballPhaseTwoBeamCount;
        public final ForgeConfigSpec.DoubleValue evilFireballPhaseTwoBeamScatter;
        public final ForgeConfigSpec.DoubleValue evilFireballPhaseTwoBeamRadius;
        public final ForgeConfigSpec.IntValue evilFireballPhaseTwoBeamWindupTicks;

        public final ForgeConfigSpec.IntValue shieldCooldownTicks;
        public final ForgeConfigSpec.IntValue parryFeedbackTicks;
        public final ForgeConfigSpec.DoubleValue meleeVerticalRange;

        public final ForgeConfigSpec.IntValue biteWindupTicks;
        public final ForgeConfigSpec.DoubleValue biteRange;
        public final ForgeConfigSpec.DoubleValue biteHalfAngleDegrees;
        public final ForgeConfigSpec.DoubleValue biteDamageMultiplier;

        public final ForgeConfigSpec.IntValue sweepWindupTicks;
        public final ForgeConfigSpec.DoubleValue sweepRadius;
        public final ForgeConfigSpec.DoubleValue sweepHalfAngleDegrees;
        public final ForgeConfigSpec.DoubleValue sweepDamageMultiplier;

        public final ForgeConfigSpec.IntValue slamWindupTicks;
        public final ForgeConfigSpec.DoubleValue slamRadius;
        public final ForgeConfigSpec.DoubleValue slamDamageMultiplier;
        public final ForgeConfigSpec.IntValue slamImpactParticles;

        public final ForgeConfigSpec.IntValue fireLordInitialDelayTicks;
        public final ForgeConfigSpec.IntValue fireLordCooldownTicks;
        public final ForgeConfigSpec.IntValue fireLordDurationTicks;
        public final ForgeConfigSpec.DoubleValue fireLordMaximumRadius;
        public final ForgeConfigSpec.DoubleValue fireLordGroundDistance;
        public final ForgeConfigSpec.IntValue fireLordDamageIntervalTicks;
        public final ForgeConfigSpec.DoubleValue fireLordDamageMultiplier;
        public final ForgeConfigSpec.DoubleValue fireLordDamagePerHead;
        public final ForgeConfigSpec.IntValue fireIgniteTicks;
        public final ForgeConfigSpec.IntValue fireLordBeamIntervalTicks;
        public final ForgeConfigSpec.IntValue fireLordBeamCount;
        public final ForgeConfigSpec.DoubleValue fireLordBeamScatter;
        public final ForgeConfigSpec.DoubleValue fireLordBeamRadius;
        public final ForgeConfigSpec.IntValue fireLordBeamWindupTicks;
        public final ForgeConfigSpec.IntValue secondPhaseBeamIntervalTicks;
        public final ForgeConfigSpec.IntValue secondPhaseBeamCount;
        public final ForgeConfigSpec.DoubleValue secondPhaseBeamScatter;
        public final ForgeConfigSpec.DoubleValue secondPhaseBeamRadius;
        public final ForgeConfigSpec.IntValue secondPhaseBeamWindupTicks;

        public final ForgeConfigSpec.DoubleValue beamDamageMultiplier;
        public final ForgeConfigSpec.DoubleValue fireVerticalRange;
        public final ForgeConfigSpec.IntValue fireLordParticlesPerHead;
        public final ForgeConfigSpec.IntValue beamParticlesPerTick;
        public final ForgeConfigSpec.IntValue beamImpactParticles;
        public final ForgeConfigSpec.IntValue beamLavaParticles;
        public final ForgeConfigSpec.DoubleValue beamVisualHeight;

        private HydraConfig(ForgeConfigSpec.Builder builder) {
            builder.comment("Hydra combat takeover settings.").push("hydra");
            enabled = builder.comment("Enable the complete Hydra combat takeover.").define("enabled", true);
            baseAttackDamage = builder.comment(
                            "Base attack damage used by all custom Hydra attacks.").defineInRange(
                    "base_attack_damage", 16.0D, 0.0D, 1000.0D);
            secondPhaseDamageMultiplier = builder.comment(
                            "Damage multiplier for all custom attacks below half health.").defineInRange(
                    "second_phase_damage_multiplier", 1.2D, 0.0D, 100.0D);
            firePhysicalDamageFraction = builder.comment(
                            "Physical fraction of Hydra fire-skill damage; the remainder is fire damage.").defineInRange(
                    "fire_physical_damage_fraction", 0.30D, 0.0D, 1.0D);
            ordinaryAttackIntervalTicks = builder.comment("Delay before the next primary ordinary attack.").defineInRange(
                    "ordinary_attack_interval_ticks", 40, 0, 12000);
            recoveryTicks = builder.comment("Recovery after an attack chain.").defineInRange(
                    "recovery_ticks", 20, 0, 12000);

            builder.comment("Evil fireball.").push("evil_fireball");
            evilFireballWindupTicks = builder.defineInRange("windup_ticks", 40, 1, 1200);
            evilFireballCooldownTicks = builder.defineInRange("cooldown_ticks", 200, 1, 12000);
            // At 0.25 per tick over the 200-tick lifetime, a fireball covers at most 50 units.
            // With a turn limit of 6 degrees per tick, a full reversal takes 30 ticks.
            evilFireballSpeed = builder.defineInRange("speed", 0.25D, 0.01D, 8.0D);
            evilFireballTrackingTurnDegrees = builder.comment("Maximum homing turn per tick, in degrees.").defineInRange(
                    "tracking_turn_degrees_per_tick", 6.0D, 0.0D, 180.0D);
            evilFireballVisualScale = builder.defineInRange("visual_scale", 4.0D, 0.1D, 32.0D);
            evilFireballLifetimeTicks = builder.defineInRange("lifetime_ticks", 200, 1, 12000);
            // The interval floor of 20 ticks means the aura interval can never be set below one
            // second. The aura reaches 3 blocks at full attack damage by default.
            evilFireballAuraIntervalTicks = builder.defineInRange("aura_interval_ticks", 20, 20, 1200);
            evilFireballAuraRadius = builder.defineInRange("aura_radius", 3.0D, 0.1D, 64.0D);
            evilFireballAuraDamageMultiplier = builder.defineInRange(
                    "aura_damage_multiplier", 1.0D, 0.0D, 100.0D);
            evilFireballExplosionRadius = builder.defineInRange(
                    "explosion_radius", 5.0D, 0.1D, 128.0D);
            // At the default base of 16, the 1.5 explosion multiplier gives 24, and 28.8 below
            // half health once the 1.2 phase multiplier applies.
            evilFireballExplosionDamageMultiplier = builder.defineInRange(
                    "explosion_damage_multiplier", 1.5D, 0.0D, 100.0D);
            evilFireballIgniteTicks = builder.defineInRange("ignite_ticks", 100, 0, 12000);
            // Phase-two beams launched from the fireball. A count of 0 disables them. Scatter can
            // reach 128 blocks, and each beam is 2 blocks in radius with a 20-tick warning by
            // default.
            evilFireballPhaseTwoBeamCount = builder.defineInRange("phase_two_beam_count", 3, 0, 128);
            evilFireballPhaseTwoBeamScatter = builder.defineInRange(
                    "phase_two_beam_scatter", 6.0D, 0.0D, 128.0D);
            evilFireballPhaseTwoBeamRadius = builder.defineInRange(
                    "phase_two_beam_radius", 2.0D, 0.1D, 64.0D);
            evilFireballPhaseTwoBeamWindupTicks = builder.defineInRange(
                    "phase_two_beam_windup_ticks", 20, 1, 1200);
            builder.pop();

            // These three keys sit at the hydra table's top level because evil_fireball has
            // already been popped. The shield cooldown defaults to 100 ticks, five seconds, and
            // may be 0.
            shieldCooldownTicks = builder.comment("Shield cooldown after blocking an ordinary melee attack.").defineInRange(
                    "shield_cooldown_ticks", 100, 0, 12000);
            parryFeedbackTicks = builder.comment(
                            "Feedback duration returned to SenDimS after a valid parry; the parried head also recovers for this long.").defineInRange(
                    "parry_feedback_ticks", 40, 30, 100);
            // The vertical tolerance for ordinary melee checks. Fire skills use the separate
            // vertical_range in the beams table, which defaults to 6.
            meleeVerticalRange = builder.comment("Vertical range of ordinary melee damage checks.").defineInRange(
                    "melee_vertical_range", 4.0D, 0.0D, 64.0D);

            builder.comment("Bite.").push("bite");
            // The 20-tick floors on the bite, sweep and slam windups guarantee at least one second
            // of warning in the stored value.
            biteWindupTicks = builder.defineInRange("windup_ticks", 20, 20, 1200);
            biteRange = builder.defineInRange("range", 6.0D, 0.1D, 64.0D);
            // This is a half-angle, so the default 35 covers a 70-degree cone and the maximum of
            // 180 covers a full circle. The sweep's default of 90 covers a half circle.
            biteHalfAngleDegrees = builder.comment("Half-angle of the bite arc.").defineInRange(
                    "half_angle_degrees", 35.0D, 1.0D, 180.0D);
            biteDamageMultiplier = builder.defineInRange("damage_multiplier", 1.0D, 0.0D, 100.0D);
            builder.pop();

            builder.comment("Head sweep.").push("sweep");
            sweepWindupTicks = builder.defineInRange("windup_ticks", 30, 20, 1200);
            sweepRadius = builder.defineInRange("radius", 8.0D, 0.1D, 64.0D);
            sweepHalfAngleDegrees = builder.defineInRange("half_angle_degrees", 90.0D, 1.0D, 180.0D);
            sweepDamageMultiplier = builder.defineInRange("damage_multiplier", 1.0D, 0.0D, 100.0D);
            builder.pop();

            builder.comment("Head slam.").push("slam");
            slamWindupTicks = builder.defineInRange("windup_ticks", 40, 20, 1200);
            slamRadius = builder.defineInRange("radius", 5.0D, 0.1D, 64.0D);
            slamDamageMultiplier = builder.defineInRange("damage_multiplier", 1.5D, 0.0D, 100.0D);
            // Impact particle count from 0 to 256; zero leaves the slam with no impact particles.
            slamImpactParticles = builder.defineInRange("impact_particles", 12, 0, 256);
            builder.pop();

            builder.comment("Fire Lord.").push("fire_lord");
            // At the defaults: an initial delay of 200 ticks (10 seconds), a 600-tick cooldown (30
            // seconds) and a 200-tick active period. Only the initial delay may be 0.
            fireLordInitialDelayTicks = builder.defineInRange("initial_delay_ticks", 200, 0, 12000);
            fireLordCooldownTicks = builder.defineInRange("cooldown_ticks", 600, 1, 12000);
            fireLordDurationTicks = builder.defineInRange("duration_ticks", 200, 1, 12000);
            fireLordMaximumRadius = builder.defineInRange("maximum_radius", 20.0D, 0.1D, 128.0D);
            // The locked ground center's distance, from 0 to 128 blocks. It is paired with the
            // 20-block maximum radius defined just above, and both sit in the fire_lord table.
            fireLordGroundDistance = builder.comment(
                            "Preferred distance of the locked ground center in front of the Hydra.").defineInRange(
                    "ground_distance", 10.0D, 0.0D, 128.0D);
            fireLordDamageIntervalTicks = builder.defineInRange("damage_interval_ticks", 20, 1, 1200);
            fireLordDamageMultiplier = builder.defineInRange("damage_multiplier", 0.5D, 0.0D, 100.0D);
            // The default base of 0.5 is paired with 0.2 for each active head. Both keys allow 0,
            // and 0 here makes the head count irrelevant to damage.
            fireLordDamagePerHead = builder.comment(
                            "Additional damage multiplier for each active head.").defineInRange(
                    "damage_per_active_head", 0.2D, 0.0D, 100.0D);
            // This ignite key is defined in fire_lord even though its field name has no fire-lord
            // prefix. 100 ticks is five seconds, and 0 disables burning.
            fireIgniteTicks = builder.defineInRange("ignite_ticks", 100, 0, 12000);
            // Defined in the fire_lord table even though the field is declared among the beam
            // fields. At 4 per head per tick, that is 80 per head per second.
            fireLordParticlesPerHead = builder.comment(
                            "Golden-red flame particles emitted by each active head per tick.").defineInRange(
                    "particles_per_head", 4, 0, 128);
            builder.pop();

            builder.comment("Fire Lord flame beams.").push("fire_lord_beams");
            // Fire Lord beams fire every 20 ticks, two per volley, scattered up to 14 blocks.
            // Phase-two beams use a separate 160-tick (eight-second) interval with three beams
            // over 16 blocks. A count of 0 disables either kind.
            fireLordBeamIntervalTicks = builder.defineInRange("interval_ticks", 20, 1, 1200);
            fireLordBeamCount = builder.defineInRange("count", 2, 0, 128);
            fireLordBeamScatter = builder.defineInRange("scatter", 14.0D, 0.0D, 128.0D);
            fireLordBeamRadius = builder.defineInRange("radius", 2.0D, 0.1D, 64.0D);
            fireLordBeamWindupTicks = builder.defineInRange("windup_ticks", 20, 1, 1200);
            builder.pop();

            builder.comment("Phase-two flame beams.").push("second_phase_beams");
            secondPhaseBeamIntervalTicks = builder.defineInRange("interval_ticks", 160, 1, 12000);
            secondPhaseBeamCount = builder.defineInRange("count", 3, 0, 128);
            secondPhaseBeamScatter = builder.defineInRange("scatter", 16.0D, 0.0D, 128.0D);
            secondPhaseBeamRadius = builder.defineInRange("radius", 2.0D, 0.1D, 64.0D);
            secondPhaseBeamWindupTicks = builder.defineInRange("windup_ticks", 20, 1, 1200);
            builder.pop();

            builder.comment("Shared flame-beam effects.").push("beams");
            // Per the table comment, these beam keys are shared by both beam tables above, so
            // changing the damage here affects Fire Lord beams and phase-two beams together.
            beamDamageMultiplier = builder.defineInRange("damage_multiplier", 1.0D, 0.0D, 100.0D);
            fireVerticalRange = builder.comment("Vertical range of Fire Lord and flame-beam damage checks.").defineInRange(
                    "vertical_range", 6.0D, 0.0D, 64.0D);
            beamParticlesPerTick = builder.comment(
                            "Full-bright golden-red particles emitted per pending beam tick.").defineInRange(
                    "particles_per_tick", 8, 0, 256);
            // The impact particle ceiling of 1024 is four times the 256 allowed for the other
            // particle keys.
            beamImpactParticles = builder.defineInRange("impact_particles", 48, 0, 1024);
            beamLavaParticles = builder.defineInRange("lava_particles", 2, 0, 256);
            // This sets visible height only; damage checks use vertical_range above. A value of 0
            // is allowed.
            beamVisualHeight = builder.comment("Visible height of each pending flame beam.").defineInRange(
                    "visual_height", 8.0D, 0.0D, 128.0D);
            builder.pop();
            // Closes hydra after the beams table has been popped.
            builder.pop();
        }
    }

    /**
     * Lich settings under the lich table, with second_phase, shield_bash and summoning sub-tables.
     */
    public static final class LichConfig {
        public final ForgeConfigSpec.BooleanValue enabled;
        public final ForgeConfigSpec.IntValue secondPhaseShieldLayers;
        public final ForgeConfigSpec.DoubleValue shieldDamageReductionPerLayer;
        public final ForgeConfigSpec.DoubleValue meleeMagicDamageMultiplier;
        public final ForgeConfigSpec.IntValue meleeCooldownTicks;
        public final ForgeConfigSpec.IntValue shieldBashWindupTicks;
        public final ForgeConfigSpec.IntValue shieldBashCooldownTicks;
        public final ForgeConfigSpec.DoubleValue shieldBashLength;
        public final ForgeConfigSpec.DoubleValue shieldBashHalfWidth;
        public final ForgeConfigSpec.DoubleValue shieldBashHeight;
        public final ForgeConfigSpec.DoubleValue shieldBashDamageMultiplier;
        public final ForgeConfigSpec.DoubleValue shieldBashShieldMultiplier;
        public final ForgeConfigSpec.DoubleValue shieldBashHorizontalKnockback;
        public final ForgeConfigSpec.DoubleValue shieldBashVerticalVelocity;
        public final ForgeConfigSpec.IntValue shieldBashStunTicks;
        public final ForgeConfigSpec.IntValue shieldBashParryFeedbackTicks;
        public final ForgeConfigSpec.IntValue summonWindupTicks;
        public final ForgeConfigSpec.IntValue summonCooldownTicks;
        public final ForgeConfigSpec.IntValue cloneLifetimeTicks;
        public final ForgeConfigSpec.IntValue cruiseMinimumTicks;
        public final ForgeConfigSpec.IntValue cruiseMaximumTicks;
        public final ForgeConfigSpec.DoubleValue meleeSpeed;

        private LichConfig(ForgeConfigSpec.Builder builder) {
            builder.comment("Lich combat takeover settings.").push("lich");
            enabled = builder.comment("Enable the complete Lich combat takeover.").define("enabled", true);

            builder.comment("Second phase shields.").push("second_phase");
            // The layer count runs from 0 to 100, and 0 grants no shields. Each layer prevents
            // 0.10 by default, so five layers at 0.10 come to 0.50. The two keys are validated
            // separately.
            secondPhaseShieldLayers = builder.comment("Shield layers granted when the Lich first enters phase two.")
                    .defineInRange("shield_layers", 5, 0, 100);
            shieldDamageReductionPerLayer = builder.comment(
                            "Incoming damage fraction prevented by each active shield layer. 0.1 is 10%.")
                    .defineInRange("shield_damage_reduction_per_layer", 0.10D, 0.0D, 1.0D);
            // Melee magic is 20 percent of attack damage at the defaults, so a 10-point attack
            // deals 2. The cooldown defaults to 20 ticks and allows 0.
            meleeMagicDamageMultiplier = builder.comment(
                            "Attack-damage multiplier for second-phase melee magic. 0.2 is 20% damage.")
                    .defineInRange("melee_magic_damage_multiplier", 0.20D, 0.0D, 100.0D);
            meleeCooldownTicks = builder.comment("Delay between ordinary second-phase melee attacks, in ticks.")
                    .defineInRange("melee_cooldown_ticks", 20, 0, 1200);
            builder.pop();

            builder.comment("Shield bash.").push("shield_bash");
            // The bash windup has a 20-tick floor. The cooldown is 120 ticks, six seconds, by
            // default.
            shieldBashWindupTicks = builder.comment("Shield bash warning duration, in ticks.")
                    .defineInRange("windup_ticks", 30, 20, 1200);
            shieldBashCooldownTicks = builder.comment("Delay between shield bashes, in ticks.")
                    .defineInRange("cooldown_ticks", 120, 1, 12000);
            // The hit area is a rectangle 8 long by 6 wide (two half-widths of 3) and 4 high at
            // the defaults. Widening it by one block means adding only half a block to half_width.
            shieldBashLength = builder.comment("Forward length of the shield bash hit rectangle.")
                    .defineInRange("length", 8.0D, 0.1D, 128.0D);
            shieldBashHalfWidth = builder.comment("Half-width of the shield bash hit rectangle.")
                    .defineInRange("half_width", 3.0D, 0.1D, 64.0D);
            shieldBashHeight = builder.comment("Vertical height of the shield bash hit rectangle.")
                    .defineInRange("height", 4.0D, 0.1D, 64.0D);
            shieldBashDamageMultiplier = builder.comment(
                            "Attack-damage multiplier for a shield bash. 1.5 is 150% damage.")
                    .defineInRange("damage_multiplier", 1.5D, 0.0D, 100.0D);
            // For a 10-point attack, the base 1.5 gives 15, and shield consumption multiplies that
            // by another 1.5 to 22.5.
            shieldBashShieldMultiplier = builder.comment(
                            "Additional shield bash multiplier after shield consumption. 1.5 makes 225% total damage.")
                    .defineInRange("shield_multiplier", 1.5D, 0.0D, 100.0D);
            shieldBashHorizontalKnockback = builder.comment(
                            "Horizontal knockback applied by a shield bash.")
                    .defineInRange("horizontal_knockback", 1.5D, 0.0D, 16.0D);
            shieldBashVerticalVelocity = builder.comment(
                            "Minimum upward velocity applied by a shield bash.")
                    .defineInRange("vertical_velocity", 0.5D, 0.0D, 16.0D);
            // A 40-tick stun, two seconds, after a block or parry. The parry feedback of 60 ticks
            // sits in the shared 30 to 100 band.
            shieldBashStunTicks = builder.comment(
                            "Lich stun duration after a shield bash is blocked or parried, in ticks.")
                    .defineInRange("stun_ticks", 40, 1, 1200);
            shieldBashParryFeedbackTicks = builder.comment(
                            "Feedback duration returned after parrying a shield bash, in ticks.")
                    .defineInRange("parry_feedback_ticks", 60, 30, 100);
            builder.pop();

            builder.comment("Summoning and melee cruise.").push("summoning");
            // A summon every 400 ticks (20 seconds) with a 40-tick warning. Clones last up to 300
            // ticks (15 seconds), which is shorter than the summon cooldown at the defaults.
            summonWindupTicks = builder.comment("Clone summon warning duration, in ticks.")
                    .defineInRange("windup_ticks", 40, 1, 1200);
            summonCooldownTicks = builder.comment("Delay between clone summons, in ticks.")
                    .defineInRange("cooldown_ticks", 400, 1, 12000);
            cloneLifetimeTicks = builder.comment("Maximum clone lifetime, in ticks.")
                    .defineInRange("clone_lifetime_ticks", 300, 1, 12000);
            // A cruise window of 40 to 80 ticks, two to four seconds, with each bound validated
            // separately.
            cruiseMinimumTicks = builder.comment(
                            "Minimum melee cruise duration between skills, in ticks.")
                    .defineInRange("cruise_minimum_ticks", 40, 1, 1200);
            cruiseMaximumTicks = builder.comment(
                            "Maximum melee cruise duration between skills, in ticks.")
                    .defineInRange("cruise_maximum_ticks", 80, 1, 1200);
            // A navigation speed of 0.75, below the naga section's default cruise speed of 1.0.
            meleeSpeed = builder.comment("Navigation speed during ordinary melee cruise.")
                    .defineInRange("melee_speed", 0.75D, 0.0D, 20.0D);
            builder.pop();
            // Closes lich after the summoning table has been popped.
            builder.pop();
        }
    }

    /**
     * Naga settings under the naga table: top-level cruise and defensive keys, then charge,
     * pounce, body_control, venom_breath (with nested particles.projectile and particles.cloud
     * tables) and second_phase. Several defaults come from NagaCombatDefaults constants rather
     * than literals, so their values are not visible here.
     */
    public static final class NagaConfig {
        public final ForgeConfigSpec.BooleanValue enabled;
        public final ForgeConfigSpec.IntValue cruiseMinimumTicks;
        public final ForgeConfigSpec.IntValue cruiseMaximumTicks;
        public final ForgeConfigSpec.DoubleValue cruiseSpeed;
        public final ForgeConfigSpec.IntValue shieldCooldownTicks;
        public final ForgeConfigSpec.IntValue stunDurationTicks;
        public final ForgeConfigSpec.IntValue parryFeedbackTicks;
        public final ForgeConfigSpec.IntValue windupParticlesPerTick;

        public final ForgeConfigSpec.IntValue chargeCooldownTicks;
        public final ForgeConfigSpec.IntValue chargeWindupTicks;

        public final ForgeConfigSpec.IntValue pounceWindupTicks;
        public final ForgeConfigSpec.IntValue pounceFlightTicks;
        public final ForgeConfigSpec.DoubleValue pounceImpactRadius;
        public final ForgeConfigSpec.DoubleValue pounceVerticalRange;
        public final ForgeConfigSpec.DoubleValue pounceDamageMultiplier;
        public final ForgeConfigSpec.DoubleValue pounceHorizontalSpeed;
        public final ForgeConfigSpec.DoubleValue pounceVerticalSpeed;
        public final ForgeConfigSpec.IntValue pounceCooldownTicks;

        public final ForgeConfigSpec.DoubleValue bodySegmentSpacing;
        public final ForgeConfigSpec.DoubleValue bodyTrailSampleSpacing;
        public final ForgeConfigSpec.DoubleValue bodyTrailTeleportResetDistance;
        public final ForgeConfigSpec.IntValue bodyPoseBlendTicks;

        public final ForgeConfigSpec.IntValue venomWindupTicks;
        public final ForgeConfigSpec.DoubleValue venomLength;
        public final ForgeConfigSpec.DoubleValue venomWidth;
        public final ForgeConfigSpec.DoubleValue venomProjectileSpeed;
        public final ForgeConfigSpec.DoubleValue venomProjectileRadius;
        public final ForgeConfigSpec.DoubleValue venomInitialDamageMultiplier;
        public final ForgeConfigSpec.IntValue venomCooldownTicks;
        public final ForgeConfigSpec.IntValue venomCloudDurationTicks;
        public final ForgeConfigSpec.DoubleValue venomCloudRadius;
        public final ForgeConfigSpec.DoubleValue venomCloudVerticalRange;
        public final ForgeConfigSpec.IntValue venomDamageIntervalTicks;
        public final ForgeConfigSpec.DoubleValue venomDamageMultiplier;
        public final ForgeConfigSpec.IntValue venomPoisonDurationTicks;
        public final ForgeConfigSpec.IntValue venomPoisonAmplifier;
        public final ForgeConfigSpec.IntValue venomProjectileParticles;
        public final ForgeConfigSpec.IntValue venomProjectileMistParticles;
        public final ForgeConfigSpec.IntValue venomProjectileSplashParticles;
        public final ForgeConfigSpec.IntValue venomProjectileGlowParticles;
        public final ForgeConfigSpec.IntValue venomCloudParticles;
        public final ForgeConfigSpec.IntValue venomCloudMistParticles;
        public final ForgeConfigSpec.IntValue venomCloudBubbleParticles;
        public final ForgeConfigSpec.IntValue venomCloudSplashParticles;
        public final ForgeConfigSpec.IntValue venomCloudGlowParticles;
        public final ForgeConfigSpec.IntValue venomPrimaryRed;
        public final ForgeConfigSpec.IntValue venomPrimaryGreen;
        public final ForgeConfigSpec.IntValue venomPrimaryBlue;
        public final ForgeConfigSpec.IntValue venomSecondaryRed;
        public final ForgeConfigSpec.IntValue venomSecondaryGreen;
        public final ForgeConfigSpec.IntValue venomSecondaryBlue;
        public final ForgeConfigSpec.DoubleValue venomPrimaryParticleScale;
        public final ForgeConfigSpec.DoubleValue venomSecondaryParticleScale;
        public final ForgeConfigSpec.DoubleValue venomProjectileCoreSpread;
        public final ForgeConfigSpec.DoubleValue venomProjectileMistSpread;
        public final ForgeConfigSpec.DoubleValue venomProjectileParticleSpeed;
        public final ForgeConfigSpec.DoubleValue venomCloudCoreSpread;
        public final ForgeConfigSpec.DoubleValue venomCloudMistSpread;
        public final ForgeConfigSpec.DoubleValue venomCloudParticleHeight;
        public final ForgeConfigSpec.DoubleValue venomCloudParticleSpeed;
        public final ForgeConfigSpec.DoubleValue venomBlockedCloudOffset;

        public final ForgeConfigSpec.DoubleValue secondPhaseHealthFraction;
        public final ForgeConfigSpec.DoubleValue secondPhaseAttackMultiplier;
        public final ForgeConfigSpec.DoubleValue secondPhaseSpeedMultiplier;
        public final ForgeConfigSpec.IntValue stunImmunityRecoveryTicks;
        public final ForgeConfigSpec.IntValue fireSnakeDurationTicks;
        public final ForgeConfigSpec.IntValue fireSnakeCooldownTicks;
        public final ForgeConfigSpec.IntValue firePointDurationTicks;
        public final ForgeConfigSpec.DoubleValue firePointSpacing;
        public final ForgeConfigSpec.DoubleValue fireDamageRadius;
        public final ForgeConfigSpec.DoubleValue firePointVerticalRange;
        public final ForgeConfigSpec.DoubleValue fireStartOrbitRadius;
        public final ForgeConfigSpec.DoubleValue fireEndOrbitRadius;
        public final ForgeConfigSpec.DoubleValue fireOrbitAngularSpeed;
        public final ForgeConfigSpec.DoubleValue fireSnakeSpeedMultiplier;
        public final ForgeConfigSpec.DoubleValue fireSnakeRedMultiplier;
        public final ForgeConfigSpec.DoubleValue fireSnakeGreenMultiplier;
        public final ForgeConfigSpec.DoubleValue fireSnakeBlueMultiplier;
        public final ForgeConfigSpec.IntValue fireDamageIntervalTicks;
        public final ForgeConfigSpec.DoubleValue fireDamageMultiplier;
        public final ForgeConfigSpec.IntValue fireIgniteTicks;
        public final ForgeConfigSpec.IntValue fireParticlesPerPoint;

        private NagaConfig(ForgeConfigSpec.Builder builder) {
            builder.comment("Naga combat takeover settings.").push("naga");
            enabled = builder.comment("Enable the complete Naga combat takeover.").define("enabled", true);
            cruiseMinimumTicks = builder.comment("Minimum cruise duration between skills.")
                    .defineInRange("cruise_minimum_ticks", 20, 1, 1200);
            cruiseMaximumTicks = builder.comment("Maximum cruise duration between skills.")
                    .defineInRange("cruise_maximum_ticks", 40, 1, 1200);
            cruiseSpeed = builder.comment("Navigation speed during ordinary cruise.")
                    .defineInRange("cruise_speed", 1.0D, 0.0D, 20.0D);
            // Shield cooldown of 100 ticks, five seconds, with 0 allowed. The stun lasts 60 ticks,
            // three seconds, and parry feedback is 60 ticks within the 30 to 100 band.
            shieldCooldownTicks = builder.comment("Shield cooldown after blocking pounce or charge.")
                    .defineInRange("shield_cooldown_ticks", 100, 0, 12000);
            stunDurationTicks = builder.comment("Stun duration after a successful defensive reaction.")
                    .defineInRange("stun_duration_ticks", 60, 1, 12000);
            parryFeedbackTicks = builder.comment("Feedback duration returned to SenDimS.")
                    .defineInRange("parry_feedback_ticks", 60, 30, 100);
            // Zero disables windup particles; 4 per tick is 80 per second.
            windupParticlesPerTick = builder.comment(
                            "Warning particles emitted per windup tick.")
                    .defineInRange("windup_particles_per_tick", 4, 0, 128);

            builder.comment("Vanilla charge.").push("charge");
            // The default is the shared CHARGE_COOLDOWN_TICKS constant, whose value is defined
            // outside this file. The 1 to 12000 range still governs whatever value is stored.
            chargeCooldownTicks = builder.defineInRange("cooldown_ticks", NagaCombatDefaults.CHARGE_COOLDOWN_TICKS, 1, 12000);
            // The charge windup range of 20 to 200 ticks is narrower than the 1200-tick ceiling on
            // the other windups.
            chargeWindupTicks = builder.comment(
                            "Stationary warning before a charge, in game ticks. The parry window covers the warning and the charge.")
                    .defineInRange("windup_ticks", 20, 20, 200);
            builder.pop();

            builder.comment("Pounce.").push("pounce");
            // Pounce defaults: a 30-tick windup, 20 flight ticks, a 4-block impact radius with 4
            // blocks of vertical reach, and launch speeds of 1.2 horizontal and 0.55 vertical.
            pounceWindupTicks = builder.defineInRange("windup_ticks", 30, 20, 1200);
            pounceFlightTicks = builder.defineInRange("flight_ticks", 20, 1, 1200);
            pounceImpactRadius = builder.defineInRange("impact_radius", 4.0D, 0.1D, 64.0D);
            pounceVerticalRange = builder.comment("Vertical range of the pounce impact.").defineInRange(
                    "vertical_range", 4.0D, 0.0D, 64.0D);
            pounceDamageMultiplier = builder.defineInRange("damage_multiplier", 1.5D, 0.0D, 100.0D);
            pounceHorizontalSpeed = builder.defineInRange("horizontal_speed", 1.2D, 0.0D, 20.0D);
            pounceVerticalSpeed = builder.defineInRange("vertical_speed", 0.55D, 0.0D, 20.0D);
            // The pounce cooldown is 120 ticks, six seconds.
            pounceCooldownTicks = builder.defineInRange("cooldown_ticks", 120, 1, 12000);
            builder.pop();

            builder.comment("Body trail and frozen pose.").push("body_control");
            // A segment spacing of 2.0 against a sample spacing of 0.25 gives eight trail samples
            // between neighboring segments at the defaults. The teleport reset distance is 32
            // blocks.
            bodySegmentSpacing = builder.defineInRange("segment_spacing", 2.0D, 0.1D, 16.0D);
            bodyTrailSampleSpacing = builder.defineInRange(
                    "trail_sample_spacing", 0.25D, 0.01D, 4.0D);
            bodyTrailTeleportResetDistance = builder.defineInRange(
                    "teleport_reset_distance", 32.0D, 1.0D, 1024.0D);
            // Zero is allowed, meaning no blend time. The default of 6 ticks is 0.3 seconds.
            bodyPoseBlendTicks = builder.comment(
                            "Ticks used to blend combat poses back into the head trail.")
                    .defineInRange("pose_blend_ticks", 6, 0, 1200);
            builder.pop();

            builder.comment("Venom breath.").push("venom_breath");
            // The venom corridor is 16 long and 4 wide. The projectile radius of 2 matches that
            // width, so changing the width without changing the radius makes them disagree.
            venomWindupTicks = builder.defineInRange("windup_ticks", 30, 20, 1200);
            venomLength = builder.defineInRange("length", 16.0D, 0.1D, 128.0D);
            venomWidth = builder.defineInRange("width", 4.0D, 0.1D, 64.0D);
            // The projectile speed floor is 0.05. At 1.0 per tick, the projectile crosses the
            // 16-block length in 16 ticks.
            venomProjectileSpeed = builder.defineInRange("projectile_speed", 1.0D, 0.05D, 20.0D);
            venomProjectileRadius = builder.comment(
                            "Collision radius; 2.0 matches the default four-block corridor width.")
                    .defineInRange("projectile_radius", 2.0D, 0.1D, 16.0D);
            venomInitialDamageMultiplier = builder.defineInRange(
                    "initial_damage_multiplier", 1.0D, 0.0D, 100.0D);
            venomCooldownTicks = builder.defineInRange("cooldown_ticks", 160, 1, 12000);
            // The cloud lasts 140 ticks, seven seconds, with damage every 20 ticks, seven
            // intervals in all, each at 0.2 of attack damage. Poison lasts 100 ticks at amplifier
            // 1.
            venomCloudDurationTicks = builder.defineInRange("cloud_duration_ticks", 140, 1, 12000);
            venomCloudRadius = builder.defineInRange("cloud_radius", 3.0D, 0.1D, 64.0D);
            venomCloudVerticalRange = builder.comment("Vertical range of venom cloud damage.")
                    .defineInRange("cloud_vertical_range", 3.0D, 0.0D, 64.0D);
            venomDamageIntervalTicks = builder.defineInRange("damage_interval_ticks", 20, 1, 1200);
            venomDamageMultiplier = builder.defineInRange("damage_multiplier", 0.2D, 0.0D, 100.0D);
            venomPoisonDurationTicks = builder.defineInRange("poison_duration_ticks", 100, 1, 12000);
            venomPoisonAmplifier = builder.comment("Zero-based effect amplifier; 1 is Poison II.")
                    .defineInRange("poison_amplifier", 1, 0, 255);
            // Ranges from 0 to 16 and defaults to 0.75 blocks. At 0, a blocked cloud stays where
            // it was stopped.
            venomBlockedCloudOffset = builder.comment(
                            "Distance that a shield-blocked venom cloud is moved back along the incoming horizontal path.")
                    .defineInRange("blocked_cloud_offset", 0.75D, 0.0D, 16.0D);

            // Nested under venom_breath, because that table is still open, so the full path is
            // naga.venom_breath.particles. The primary color defaults to 190, 255, 35 and the
            // secondary to 18, 105, 18.
            builder.comment("Fluorescent venom colors, expressed as RGB channels from 0 to 255.").push("particles");
            venomPrimaryRed = builder.defineInRange("primary_red", 190, 0, 255);
            venomPrimaryGreen = builder.defineInRange("primary_green", 255, 0, 255);
            venomPrimaryBlue = builder.defineInRange("primary_blue", 35, 0, 255);
            venomSecondaryRed = builder.defineInRange("secondary_red", 18, 0, 255);
            venomSecondaryGreen = builder.defineInRange("secondary_green", 105, 0, 255);
            venomSecondaryBlue = builder.defineInRange("secondary_blue", 18, 0, 255);
            // Both scales have a floor of 0.01. The secondary default of 2.2 is larger than the
            // primary 1.4.
            venomPrimaryParticleScale = builder.defineInRange(
                    "primary_scale", 1.4D, 0.01D, 16.0D);
            venomSecondaryParticleScale = builder.defineInRange(
                    "secondary_scale", 2.2D, 0.01D, 16.0D);

            // Per-tick counts for the moving projectile are 12 core, 8 mist, 3 splash and 2 glow
            // particles, 25 in all at the defaults.
            builder.comment("Moving venom projectile particles.").push("projectile");
            venomProjectileParticles = builder.comment("Bright color-transition core particles per tick.")
                    .defineInRange("core_particles", 12, 0, 256);
            venomProjectileMistParticles = builder.comment("Dark green outer dust particles per tick.")
                    .defineInRange("mist_particles", 8, 0, 256);
            venomProjectileSplashParticles = builder.comment("Slime splash particles per tick.")
                    .defineInRange("splash_particles", 3, 0, 256);
            venomProjectileGlowParticles = builder.comment("Fluorescent entity-effect particles per tick.")
                    .defineInRange("glow_particles", 2, 0, 256);
            // The core spread of 0.2 is tighter than the mist spread of 0.6, and the particle
            // speed is 0.025.
            venomProjectileCoreSpread = builder.defineInRange(
                    "core_spread", 0.2D, 0.0D, 16.0D);
            venomProjectileMistSpread = builder.defineInRange(
                    "mist_spread", 0.6D, 0.0D, 16.0D);
            venomProjectileParticleSpeed = builder.defineInRange(
                    "particle_speed", 0.025D, 0.0D, 4.0D);
            builder.pop();

            // Cloud counts per tick are 8 core, 12 mist, 3 bubble, 3 splash and 4 glow particles,
            // 30 in all at the defaults. The cloud spreads allow up to 32, against 16 for the
            // projectile.
            builder.comment("Low venom cloud particles.").push("cloud");
            venomCloudParticles = builder.comment("Bright color-transition core particles per tick.")
                    .defineInRange("core_particles", 8, 0, 256);
            venomCloudMistParticles = builder.comment("Dark green outer dust particles per tick.")
                    .defineInRange("mist_particles", 12, 0, 256);
            venomCloudBubbleParticles = builder.comment("Bubble pop particles per tick.")
                    .defineInRange("bubble_particles", 3, 0, 256);
            venomCloudSplashParticles = builder.comment("Slime splash particles per tick.")
                    .defineInRange("splash_particles", 3, 0, 256);
            venomCloudGlowParticles = builder.comment("Fluorescent entity-effect particles per tick.")
                    .defineInRange("glow_particles", 4, 0, 256);
            venomCloudCoreSpread = builder.defineInRange(
                    "core_spread", 1.2D, 0.0D, 32.0D);
            venomCloudMistSpread = builder.defineInRange(
                    "mist_spread", 2.2D, 0.0D, 32.0D);
            // May be as low as -4, which places cloud particles below the cloud center.
            venomCloudParticleHeight = builder.comment(
                            "Height above the cloud center used for all cloud particles.")
                    .defineInRange("particle_height", 0.15D, -4.0D, 8.0D);
            venomCloudParticleSpeed = builder.defineInRange(
                    "particle_speed", 0.015D, 0.0D, 4.0D);
            builder.pop();
            // This pop closes particles after cloud has been closed; the next pop closes
            // venom_breath, so second_phase lands directly under naga.
            builder.pop();

            builder.pop();

            builder.comment("Second phase and fire snake.").push("second_phase");
            // Strictly below the fraction, as in the minoshroom section, unlike the snow_queen
            // threshold, which includes equality.
            secondPhaseHealthFraction = builder.comment(
                            "Phase two starts strictly below this health fraction.")
                    .defineInRange("health_fraction", 0.50D, 0.0D, 1.0D);
            // The attack and speed multipliers take their defaults from shared constants and allow
            // 0 to 20.
            secondPhaseAttackMultiplier = builder.defineInRange("attack_multiplier", NagaCombatDefaults.SECOND_PHASE_ATTACK_MULTIPLIER, 0.0D, 20.0D);
            secondPhaseSpeedMultiplier = builder.defineInRange("speed_multiplier", NagaCombatDefaults.SECOND_PHASE_SPEED_MULTIPLIER, 0.0D, 20.0D);
            // 300 ticks, fifteen seconds, a literal default unlike the keys around it.
            stunImmunityRecoveryTicks = builder.defineInRange("stun_immunity_recovery_ticks", 300, 1, 12000);
            fireSnakeDurationTicks = builder.defineInRange("fire_snake_duration_ticks", NagaCombatDefaults.FIRE_SNAKE_DURATION_TICKS, 1, 12000);
            fireSnakeCooldownTicks = builder.defineInRange("fire_snake_cooldown_ticks", NagaCombatDefaults.FIRE_SNAKE_COOLDOWN_TICKS, 0, 12000);
            firePointDurationTicks = builder.defineInRange("fire_point_duration_ticks", NagaCombatDefaults.FIRE_POINT_DURATION_TICKS, 1, 12000);
            // Fire points spaced 1.5 apart with a damage radius of 1.5 means neighboring damage
            // circles overlap at the defaults, since the spacing is less than twice the radius.
            firePointSpacing = builder.defineInRange("fire_point_spacing", 1.5D, 0.1D, 32.0D);
            fireDamageRadius = builder.defineInRange("fire_damage_radius", 1.5D, 0.1D, 32.0D);
            firePointVerticalRange = builder.comment("Vertical range of fire point damage.")
                    .defineInRange("fire_vertical_range", 3.0D, 0.0D, 64.0D);
            // At 0.08 radians per tick, a full turn takes 2π / 0.08, about 78.5 ticks or 3.9
            // seconds. The upper bound of π caps the orbit at half a turn per tick.
            fireStartOrbitRadius = builder.defineInRange(
                    "fire_start_orbit_radius", 12.0D, 0.1D, 128.0D);
            fireEndOrbitRadius = builder.defineInRange(
                    "fire_end_orbit_radius", 4.0D, 0.1D, 128.0D);
            fireOrbitAngularSpeed = builder.comment(
                            "Orbit angle advanced each tick, in radians.").defineInRange(
                    "fire_orbit_angular_speed", 0.08D, 0.001D, Math.PI);
            fireSnakeSpeedMultiplier = builder.defineInRange(
                    "fire_snake_speed_multiplier", 1.2D, 0.0D, 20.0D);
            // The color multipliers range from 0 to 4, so unlike the minoshroom tint they can
            // brighten a channel. The defaults are 1.0, 0.25 and 0.20.
            fireSnakeRedMultiplier = builder.comment(
                            "Red model-color multiplier while the fire snake is active.")
                    .defineInRange("fire_snake_red_multiplier", 1.0D, 0.0D, 4.0D);
            fireSnakeGreenMultiplier = builder.comment(
                            "Green model-color multiplier while the fire snake is active.")
                    .defineInRange("fire_snake_green_multiplier", 0.25D, 0.0D, 4.0D);
            fireSnakeBlueMultiplier = builder.comment(
                            "Blue model-color multiplier while the fire snake is active.")
                    .defineInRange("fire_snake_blue_multiplier", 0.20D, 0.0D, 4.0D);
            fireDamageIntervalTicks = builder.defineInRange("fire_damage_interval_ticks", NagaCombatDefaults.FIRE_DAMAGE_INTERVAL_TICKS, 1, 1200);
            fireDamageMultiplier = builder.defineInRange("fire_damage_multiplier", NagaCombatDefaults.FIRE_DAMAGE_MULTIPLIER, 0.0D, 100.0D);
            fireIgniteTicks = builder.defineInRange("fire_ignite_ticks", NagaCombatDefaults.FIRE_IGNITE_TICKS, 0, 12000);
            // Zero disables the particles at each fire point.
            fireParticlesPerPoint = builder.defineInRange("fire_particles_per_point", 3, 0, 128);
            builder.pop();

            // Closes naga after second_phase has been popped.
            builder.pop();
        }
    }

    /**
     * Knight Phantom settings under knight_phantom, with base_traits, charge and last_knight
     * sub-tables. Most features carry their own boolean gate beside the numeric keys they govern.
     */
    public static final class KnightPhantomConfig {
        public final ForgeConfigSpec.BooleanValue enabled;

        public final ForgeConfigSpec.BooleanValue fireVulnerabilityEnabled;
        public final ForgeConfigSpec.DoubleValue fireDamageMultiplier;
        public final ForgeConfigSpec.BooleanValue fallenKnightScalingEnabled;
        public final ForgeConfigSpec.DoubleValue speedBonusPerFallenKnight;
        public final ForgeConfigSpec.DoubleValue damageBonusPerFallenKnight;
        public final ForgeConfigSpec.BooleanValue playerAvoidanceEnabled;
        public final ForgeConfigSpec.DoubleValue playerAvoidanceDistance;
        public final ForgeConfigSpec.DoubleValue maximumHeightAboveGround;

        public final ForgeConfigSpec.BooleanValue chargeEnabled;
        public final ForgeConfigSpec.IntValue deathHandoffDelayTicks;
        public final ForgeConfigSpec.IntValue chargeWindupTicks;
        public final ForgeConfigSpec.IntValue chargeDurationTicks;
        public final ForgeConfigSpec.DoubleValue chargeMaximumDistance;
        public final ForgeConfigSpec.IntValue postChargePossessionTicks;
        public final ForgeConfigSpec.DoubleValue chargeSpeedMultiplier;
        public final ForgeConfigSpec.DoubleValue chargeDamageMultiplier;
        public final ForgeConfigSpec.DoubleValue chargeHitboxInflation;
        public final ForgeConfigSpec.BooleanValue chargeHitsNonPlayers;
        public final ForgeConfigSpec.BooleanValue shieldCooldownEnabled;
        public final ForgeConfigSpec.IntValue shieldCooldownTicks;
        public final ForgeConfigSpec.BooleanValue slashBladeParryEnabled;
        public final ForgeConfigSpec.IntValue parryFeedbackTicks;
        public final ForgeConfigSpec.BooleanValue parryCancelsRemainingCharges;

        public final ForgeConfigSpec.BooleanValue lastKnightEnabled;
        public final ForgeConfigSpec.BooleanValue lastKnightFullHealEnabled;
        public final ForgeConfigSpec.BooleanValue lastKnightDamageReductionEnabled;
        public final ForgeConfigSpec.DoubleValue lastKnightDamageReduction;
        public final ForgeConfigSpec.BooleanValue lastKnightMultiChargeEnabled;
        public final ForgeConfigSpec.IntValue lastKnightChargeCount;
        public final ForgeConfigSpec.IntValue lastKnightChargeWindupTicks;

        private KnightPhantomConfig(ForgeConfigSpec.Builder builder) {
            builder.comment("Knight Phantom encounter refactor settings.")
                    .push("knight_phantom");
            enabled = builder.comment("Enable all Knight Phantom refactor mechanics.")
                    .define("enabled", true);

            builder.comment("Base traits.").push("base_traits");
            fireVulnerabilityEnabled = builder.comment("Increase fire damage received by Knight Phantoms.")
                    .define("fire_vulnerability_enabled", true);
            // A multiplier of 2.0 doubles fire damage, so a 4-point burn becomes 8. At 1.0 fire
            // damage is unchanged, and below 1.0 it is reduced.
            fireDamageMultiplier = builder.comment("Multiplier applied to incoming fire damage. 2.0 is +100% damage.")
                    .defineInRange("fire_damage_multiplier", 2.0D, 0.0D, 100.0D);
            fallenKnightScalingEnabled = builder.comment("Scale speed and damage for each fallen member of the group.")
                    .define("fallen_knight_scaling_enabled", true);
            // The speed and damage bonuses each range from 0 to 10 per fallen knight, with
            // defaults of 0.05.
            speedBonusPerFallenKnight = builder.comment(
                            "Movement-speed bonus per fallen Knight Phantom. 0.05 is +5%.")
                    .defineInRange("speed_bonus_per_fallen_knight", 0.05D, 0.0D, 10.0D);
            damageBonusPerFallenKnight = builder.comment(
                            "Damage bonus per fallen Knight Phantom. 0.05 is +5%.")
                    .defineInRange("damage_bonus_per_fallen_knight", 0.05D, 0.0D, 10.0D);
            playerAvoidanceEnabled = builder.comment(
                            "Make non-possessed Knight Phantoms avoid nearby players.")
                    .define("player_avoidance_enabled", true);
            // A horizontal distance of 10 blocks by default, with 0 allowed.
            playerAvoidanceDistance = builder.comment(
                            "Minimum horizontal player distance for non-possessed knights.")
                    .defineInRange("player_avoidance_distance", 10.0D, 0.0D, 64.0D);
            // comment() accepts several strings, and each one becomes its own comment line in the
            // file, which is why this key's text spans two lines.
            maximumHeightAboveGround = builder.comment(
                            "Highest point Knight Phantoms fly to, measured from the ground under their target",
                            "(or from their home point when they have no target).")
                    .defineInRange("maximum_height_above_ground", 3.0D, 0.0D, 64.0D);
            builder.pop();

            builder.comment("Sequential Knight Charge.").push("charge");
            chargeEnabled = builder.comment("Enable sequential Knight Charges.").define("enabled", true);
            // The delay ranges from 0 to 1200 ticks. 30 ticks is 1.5 seconds, and 0 lets the next
            // windup begin immediately.
            deathHandoffDelayTicks = builder.comment(
                            "Delay after a possessed knight dies before the next knight begins its windup, in ticks.")
                    .defineInRange("death_handoff_delay_ticks", 30, 0, 1200);
            // The first windup has a 20-tick floor. The last_knight table has its own windup_ticks
            // key for each segment.
            chargeWindupTicks = builder.comment("Windup before each knight's first charge, in ticks.")
                    .defineInRange("windup_ticks", 30, 20, 1200);
            chargeDurationTicks = builder.comment("Maximum duration of one charge, in ticks.")
                    .defineInRange("duration_ticks", 50, 1, 1200);
            // 30 blocks in at most 50 ticks averages 0.6 blocks per tick at the defaults.
            chargeMaximumDistance = builder.comment(
                            "Maximum horizontal distance of one locked straight-line charge.")
                    .defineInRange("maximum_distance", 30.0D, 0.0D, 128.0D);
            postChargePossessionTicks = builder.comment(
                            "Possessed melee-output time after the final charge segment, in ticks.")
                    .defineInRange("post_charge_possession_ticks", 60, 0, 1200);
            chargeSpeedMultiplier = builder.comment("Movement-speed multiplier while charging.")
                    .defineInRange("speed_multiplier", 3.0D, 0.0D, 20.0D);
            chargeDamageMultiplier = builder.comment("Attack-damage multiplier for a charge hit. 1.2 is 120% damage.")
                    .defineInRange("damage_multiplier", 1.2D, 0.0D, 100.0D);
            chargeHitboxInflation = builder.comment("Extra reach around the charging knight and its telegraph.")
                    .defineInRange("hitbox_inflation", 0.25D, 0.0D, 16.0D);
            chargeHitsNonPlayers = builder.comment("Allow charges to hit non-allied living entities other than players.")
                    .define("hits_non_players", true);
            shieldCooldownEnabled = builder.comment("Put a player's used shield on cooldown after it blocks a charge.")
                    .define("shield_cooldown_enabled", true);
            shieldCooldownTicks = builder.comment("Shield cooldown after blocking a charge, in ticks. 60 ticks is 3 seconds.")
                    .defineInRange("shield_cooldown_ticks", 60, 0, 1200);
            slashBladeParryEnabled = builder.comment("Allow optional SlashBlade SenDimS integration to parry charges.")
                    .define("slashblade_parry_enabled", true);
            // The stored key is parry_stun_ticks, while the field is named parryFeedbackTicks.
            // Renaming the field does not affect saved files, but changing the key string makes
            // existing files fall back to the default of 40.
            parryFeedbackTicks = builder.comment("Parry feedback and stationary vulnerability duration, in ticks.")
                    .defineInRange("parry_stun_ticks", 40, 30, 100);
            parryCancelsRemainingCharges = builder.comment(
                            "Cancel every remaining charge of the parried knight, then continue the round.")
                    .define("parry_cancels_remaining_charges", true);
            builder.pop();

            builder.comment("Last Knight phase.").push("last_knight");
            lastKnightEnabled = builder.comment("Enable the Last Knight phase.").define("enabled", true);
            lastKnightFullHealEnabled = builder.comment("Fully heal the final Knight Phantom when the phase begins.")
                    .define("full_heal_enabled", true);
            lastKnightDamageReductionEnabled = builder.comment("Reduce incoming damage during the Last Knight phase.")
                    .define("damage_reduction_enabled", true);
            // 0.5 halves incoming damage, so a 12-point hit becomes 6. This value is gated by
            // damage_reduction_enabled above.
            lastKnightDamageReduction = builder.comment("Fraction of incoming damage prevented. 0.5 is 50% reduction.")
                    .defineInRange("damage_reduction", 0.5D, 0.0D, 1.0D);
            lastKnightMultiChargeEnabled = builder.comment(
                            "Make the final Knight Phantom charge repeatedly after one windup.")
                    .define("multi_charge_enabled", true);
            // Ranges from 1 to 100. A count of 1 with multi-charge enabled amounts to a single
            // charge.
            lastKnightChargeCount = builder.comment(
                            "Number of consecutive charges used by the final Knight Phantom.")
                    .defineInRange("charge_count", 3, 1, 100);
            lastKnightChargeWindupTicks = builder.comment("Windup before each final-knight charge segment, in ticks.")
                    .defineInRange("windup_ticks", 20, 20, 1200);
            builder.pop();
            // Closes knight_phantom after the last_knight table has been popped.
            builder.pop();
        }
    }

    /**
     * Snow Queen settings under snow_queen, with ice_shields, chase, drop, shattered_ice_rain,
     * links, phase_two and visuals sub-tables.
     */
    public static final class SnowQueenConfig {
        public final ForgeConfigSpec.BooleanValue enabled;

        public final ForgeConfigSpec.IntValue firstPhaseIceShieldCount;
        public final ForgeConfigSpec.IntValue secondPhaseIceShieldCount;
        public final ForgeConfigSpec.DoubleValue iceShieldOrbitRadius;
        public final ForgeConfigSpec.DoubleValue iceShieldAngularSpeedDegreesPerTick;
        public final ForgeConfigSpec.DoubleValue iceShieldWaveAmplitude;
        public final ForgeConfigSpec.DoubleValue iceShieldWaveSpeedDegreesPerTick;
        public final ForgeConfigSpec.DoubleValue iceShieldVerticalOffset;
        public final ForgeConfigSpec.DoubleValue iceShieldCollisionDamageMultiplier;
        public final ForgeConfigSpec.DoubleValue iceShieldCollisionHitboxInflation;
        public final ForgeConfigSpec.IntValue iceShieldCollisionDamageCooldownTicks;
        public final ForgeConfigSpec.BooleanValue iceShieldCollisionHitsNonPlayers;
        public final ForgeConfigSpec.BooleanValue iceShieldShieldCooldownEnabled;
        public final ForgeConfigSpec.IntValue iceShieldShieldCooldownTicks;
        public final ForgeConfigSpec.BooleanValue iceShieldSlashBladeParryEnabled;
        public final ForgeConfigSpec.IntValue iceShieldParryFeedbackTicks;
        public final ForgeConfigSpec.DoubleValue iceShieldParryApproachDistance;
        public final ForgeConfigSpec.IntValue iceShieldParryMinimumWindowTicks;

        public final ForgeConfigSpec.DoubleValue chaseSpeedMultiplier;
        public final ForgeConfigSpec.DoubleValue dropTelegraphRadius;
        public final ForgeConfigSpec.DoubleValue dropDamageMultiplier;
        public final ForgeConfigSpec.IntValue dropMaximumSuccessfulDrops;
        public final ForgeConfigSpec.BooleanValue dropHitsNonPlayers;
        public final ForgeConfigSpec.BooleanValue dropWarningSoundEnabled;
        public final ForgeConfigSpec.DoubleValue dropWarningSoundVolume;
        public final ForgeConfigSpec.IntValue dropSnowflakeParticlesPerTick;

        public final ForgeConfigSpec.IntValue shatteredIceRainQueenWindupTicks;
        public final ForgeConfigSpec.IntValue shatteredIceRainCooldownTicks;
        public final ForgeConfigSpec.IntValue shatteredIceRainFirstPhaseMinimumCount;
        public final ForgeConfigSpec.IntValue shatteredIceRainFirstPhaseMaximumCount;
        public final ForgeConfigSpec.IntValue shatteredIceRainSecondPhaseMinimumCount;
        public final ForgeConfigSpec.IntValue shatteredIceRainSecondPhaseMaximumCount;
        public final ForgeConfigSpec.DoubleValue shatteredIceRainSpawnDistanceBehind;
        public final ForgeConfigSpec.DoubleValue shatteredIceRainSpawnSpacing;
        public final ForgeConfigSpec.DoubleValue shatteredIceRainSpawnVerticalOffset;
        public final ForgeConfigSpec.IntValue shatteredIceRainCrystalWindupTicks;
        public final ForgeConfigSpec.IntValue shatteredIceRainLaunchIntervalTicks;
        public final ForgeConfigSpec.DoubleValue shatteredIceRainDashSpeed;
        public final ForgeConfigSpec.IntValue shatteredIceRainMaximumDashTicks;
        public final ForgeConfigSpec.DoubleValue shatteredIceRainDashHitboxInflation;
        public final ForgeConfigSpec.DoubleValue shatteredIceRainDashDamageMultiplier;
        public final ForgeConfigSpec.BooleanValue shatteredIceRainDashHitsNonPlayers;
        public final ForgeConfigSpec.IntValue shatteredIceRainFrostedDurationTicks;
        public final ForgeConfigSpec.IntValue shatteredIceRainFrostedAmplifier;
        public final ForgeConfigSpec.IntValue shatteredIceRainExplosionDelayTicks;
        public final ForgeConfigSpec.DoubleValue shatteredIceRainExplosionRadius;

        public final ForgeConfigSpec.IntValue maximumLinks;
        public final ForgeConfigSpec.DoubleValue linkSummonDamageBonus;
        public final ForgeConfigSpec.DoubleValue linkQueenDamageReduction;
        public final ForgeConfigSpec.IntValue linkEstablishWindupTicks;
        public final ForgeConfigSpec.IntValue linkTeleportDelayTicks;
        public final ForgeConfigSpec.DoubleValue linkBurstRadius;
        public final ForgeConfigSpec.DoubleValue linkBurstDamageMultiplier;
        public final ForgeConfigSpec.BooleanValue linkBurstHitsNonPlayers;

        public final ForgeConfigSpec.DoubleValue phaseTwoHealthThreshold;
        public final ForgeConfigSpec.DoubleValue phaseTwoDamageMultiplier;
        public final ForgeConfigSpec.DoubleValue phaseTwoSpeedMultiplier;
        public final ForgeConfigSpec.IntValue fallingIceIntervalTicks;
        public final ForgeConfigSpec.IntValue fallingIceWindupTicks;
        public final ForgeConfigSpec.DoubleValue fallingIceRadius;
        public final ForgeConfigSpec.IntValue fallingIceCount;
        public final ForgeConfigSpec.DoubleValue fallingIceSpawnHeight;
        public final ForgeConfigSpec.DoubleValue fallingIceDamageMultiplier;
        public final ForgeConfigSpec.BooleanValue fallingIceHitsNonPlayers;

        public final ForgeConfigSpec.IntValue linkRed;
        public final ForgeConfigSpec.IntValue linkGreen;
        public final ForgeConfigSpec.IntValue linkBlue;
        public final ForgeConfigSpec.IntValue linkAlpha;
        public final ForgeConfigSpec.DoubleValue linkLineWidth;
        public final ForgeConfigSpec.DoubleValue linkMaximumRenderDistance;

        private SnowQueenConfig(ForgeConfigSpec.Builder builder) {
            builder.comment("Snow Queen combat sidecar settings.").push("snow_queen");
            enabled = builder.comment(
                            "Enable Snow Queen combat sidecar changes.",
                            "Changing this setting requires recreating existing Snow Queens or restarting the world/session.")
                    .define("enabled", true);

            builder.comment("Orbiting ice shields.").push("ice_shields");
            // Both phase counts are capped at 8, and 0 is allowed.
            firstPhaseIceShieldCount = builder.comment("Ice shield count during the first phase.")
                    .defineInRange("first_phase_count", 6, 0, 8);
            secondPhaseIceShieldCount = builder.comment("Ice shield count during the second phase.")
                    .defineInRange("second_phase_count", 6, 0, 8);
            iceShieldOrbitRadius = builder.comment("Horizontal orbit radius of ice shields.")
                    .defineInRange("orbit_radius", 1.5D, 0.0D, 128.0D);
            // At 5 degrees per tick, a shield completes one orbit in 72 ticks, 3.6 seconds. The
            // wave at 6 degrees per tick repeats every 60 ticks, rising and falling by 0.4.
            iceShieldAngularSpeedDegreesPerTick = builder.comment(
                            "Ice shield orbit angle advanced each tick, in degrees.")
                    .defineInRange(
                            "angular_speed_degrees_per_tick", 5.0D, 0.0D, 360.0D);
            iceShieldWaveAmplitude = builder.comment("Vertical wave amplitude of orbiting ice shields.")
                    .defineInRange("wave_amplitude", 0.4D, 0.0D, 8.0D);
            iceShieldWaveSpeedDegreesPerTick = builder.comment(
                            "Ice shield vertical wave angle advanced each tick, in degrees.")
                    .defineInRange(
                            "wave_speed_degrees_per_tick", 6.0D, 0.0D, 360.0D);
            iceShieldVerticalOffset = builder.comment("Vertical offset of orbiting ice shields.")
                    .defineInRange("vertical_offset", 0.0D, -64.0D, 64.0D);
            iceShieldCollisionDamageMultiplier = builder.comment(
                            "Attack-damage multiplier for ice shield collisions in all phases.")
                    .defineInRange("collision_damage_multiplier", 1.0D, 0.0D, 20.0D);
            iceShieldCollisionHitboxInflation = builder.comment(
                            "Extra collision reach around each ice shield.")
                    .defineInRange("collision_hitbox_inflation", 0.0D, 0.0D, 64.0D);
            // A 10-tick cooldown gives at most two pulses per second at the default, and 0 is
            // allowed.
            iceShieldCollisionDamageCooldownTicks = builder.comment(
                            "Ticks between ice shield collision damage pulses.")
                    .defineInRange("collision_damage_cooldown_ticks", 10, 0, 1200);
            iceShieldCollisionHitsNonPlayers = builder.comment(
                            "Allow ice shield collisions to hit non-player living entities.")
                    .define("collision_hits_non_players", true);
            iceShieldShieldCooldownEnabled = builder.comment(
                            "Put a used ice shield on cooldown after blocking an attack.")
                    .define("shield_cooldown_enabled", true);
            iceShieldShieldCooldownTicks = builder.comment(
                            "Ice shield cooldown after blocking an attack, in ticks.")
                    .defineInRange("shield_cooldown_ticks", 60, 0, 1200);
            iceShieldSlashBladeParryEnabled = builder.comment(
                            "Allow optional SlashBlade parries against ice shields.")
                    .define("slashblade_parry_enabled", true);
            iceShieldParryFeedbackTicks = builder.comment(
                            "Feedback duration returned after parrying an ice shield, in ticks.")
                    .defineInRange("parry_feedback_ticks", 40, 30, 100);
            // The approach distance defaults to 2 blocks. The minimum window runs from 20 to 200
            // ticks.
            iceShieldParryApproachDistance = builder.comment(
                            "Distance around the orbiting ice shields at which the parry window opens.")
                    .defineInRange("parry_approach_distance", 2.0D, 0.0D, 16.0D);
            iceShieldParryMinimumWindowTicks = builder.comment(
                            "Minimum ice shield parry window, in ticks.")
                    .defineInRange("parry_minimum_window_ticks", 20, 20, 200);
            builder.pop();

            builder.comment("Original hover movement.").push("chase");
            chaseSpeedMultiplier = builder.comment("Original hover movement-speed multiplier.")
                    .defineInRange("speed_multiplier", 1.3D, 0.0D, 20.0D);
            builder.pop();

            builder.comment("Original drop warning and impact.").push("drop");
            dropTelegraphRadius = builder.comment("Radius of the locked drop warning and impact.")
                    .defineInRange("telegraph_radius", 3.0D, 0.5D, 32.0D);
            dropDamageMultiplier = builder.comment("Attack-damage multiplier for the drop impact.")
                    .defineInRange("damage_multiplier", 1.0D, 0.0D, 20.0D);
            // Successful drops can range only from 2 to 4.
            dropMaximumSuccessfulDrops = builder.comment(
                            "Maximum successful drops in each original DROP phase.")
                    .defineInRange("maximum_successful_drops", 2, 2, 4);
            dropHitsNonPlayers = builder.comment(
                            "Allow drop impacts to hit non-player living entities.")
                    .define("hits_non_players", true);
            dropWarningSoundEnabled = builder.comment(
                            "Play the Snow Queen casting sound when a drop locks its position.")
                    .define("warning_sound_enabled", true);
            // Volume ranges from 0 to 16, with a default of 2.0. At 0 the sound is silent even
            // while warning_sound_enabled stays on.
            dropWarningSoundVolume = builder.comment("Volume of the drop warning sound.")
                    .defineInRange("warning_sound_volume", 2.0D, 0.0D, 16.0D);
            // 8 particles per tick is 160 per second at the defaults.
            dropSnowflakeParticlesPerTick = builder.comment(
                            "Snowflake particles emitted around the drop warning each tick.")
                    .defineInRange("snowflake_particles_per_tick", 8, 0, 128);
            builder.pop();

            builder.comment("Shattered ice rain.").push("shattered_ice_rain");
            // The queen windup may be 0, unlike the floored windups of the other bosses.
            shatteredIceRainQueenWindupTicks = builder.comment(
                            "Queen windup before summoning shattered ice, in ticks.")
                    .defineInRange("queen_windup_ticks", 30, 0, 1200);
            shatteredIceRainCooldownTicks = builder.comment(
                            "Cooldown after a shattered ice volley finishes, in ticks.")
                    .defineInRange("cooldown_ticks", 240, 1, 12000);
            // First-phase counts range from 0 to 32, with defaults of 2 to 4. Second-phase counts
            // have a floor of 3. Minimum and maximum are separate keys, each validated alone.
            shatteredIceRainFirstPhaseMinimumCount = builder.comment(
                            "Minimum shattered ice count during the first phase.")
                    .defineInRange("first_phase_minimum_count", 2, 0, 32);
            shatteredIceRainFirstPhaseMaximumCount = builder.comment(
                            "Maximum shattered ice count during the first phase.")
                    .defineInRange("first_phase_maximum_count", 4, 0, 32);
            shatteredIceRainSecondPhaseMinimumCount = builder.comment(
                            "Minimum shattered ice count during the second phase.")
                    .defineInRange("second_phase_minimum_count", 3, 3, 32);
            shatteredIceRainSecondPhaseMaximumCount = builder.comment(
                            "Maximum shattered ice count during the second phase.")
                    .defineInRange("second_phase_maximum_count", 4, 3, 32);
            shatteredIceRainSpawnDistanceBehind = builder.comment(
                            "Distance behind the target where shattered ice starts spawning.")
                    .defineInRange("spawn_distance_behind", 3.0D, 0.0D, 128.0D);
            shatteredIceRainSpawnSpacing = builder.comment(
                            "Spacing between shattered ice spawn positions.")
                    .defineInRange("spawn_spacing", 1.5D, 0.0D, 128.0D);
            shatteredIceRainSpawnVerticalOffset = builder.comment(
                            "Vertical offset of shattered ice spawn positions.")
                    .defineInRange("spawn_vertical_offset", 1.0D, -64.0D, 64.0D);
            // Crystal windup of 20 ticks, with launches 10 ticks apart. A volley of four crystals
            // spans three launch intervals, 30 ticks.
            shatteredIceRainCrystalWindupTicks = builder.comment(
                            "Windup before each shattered ice crystal launches, in ticks.")
                    .defineInRange("crystal_windup_ticks", 20, 0, 1200);
            shatteredIceRainLaunchIntervalTicks = builder.comment(
                            "Delay between shattered ice launches, in ticks.")
                    .defineInRange("launch_interval_ticks", 10, 0, 1200);
            // At 1.5 per tick for at most 30 ticks, a dash covers no more than 45 units.
            shatteredIceRainDashSpeed = builder.comment("Dash speed of each shattered ice crystal.")
                    .defineInRange("dash_speed", 1.5D, 0.0D, 20.0D);
            shatteredIceRainMaximumDashTicks = builder.comment(
                            "Maximum shattered ice dash duration, in ticks.")
                    .defineInRange("maximum_dash_ticks", 30, 1, 1200);
            shatteredIceRainDashHitboxInflation = builder.comment(
                            "Extra collision reach around each dashing ice crystal.")
                    .defineInRange("dash_hitbox_inflation", 0.25D, 0.0D, 64.0D);
            shatteredIceRainDashDamageMultiplier = builder.comment(
                            "Attack-damage multiplier for a shattered ice dash hit.")
                    .defineInRange("dash_damage_multiplier", 1.0D, 0.0D, 20.0D);
            shatteredIceRainDashHitsNonPlayers = builder.comment(
                            "Allow shattered ice dashes to hit non-player living entities.")
                    .define("dash_hits_non_players", true);
            // Frosted lasts 140 ticks, seven seconds, at amplifier 0, the effect's lowest level.
            shatteredIceRainFrostedDurationTicks = builder.comment(
                            "Frosted effect duration after a shattered ice hit, in ticks.")
                    .defineInRange("frosted_duration_ticks", 140, 0, 12000);
            shatteredIceRainFrostedAmplifier = builder.comment(
                            "Zero-based amplifier of the frosted effect.")
                    .defineInRange("frosted_amplifier", 0, 0, 255);
            // The explosion delay defaults to 60 ticks, three seconds, with a floor of 1. The
            // radius allows 0.
            shatteredIceRainExplosionDelayTicks = builder.comment(
                            "Delay before a stopped shattered ice crystal explodes, in ticks.")
                    .defineInRange("explosion_delay_ticks", 60, 1, 12000);
            shatteredIceRainExplosionRadius = builder.comment(
                            "Explosion radius of a shattered ice crystal.")
                    .defineInRange("explosion_radius", 1.0D, 0.0D, 128.0D);
            builder.pop();

            builder.comment("Summoned links.").push("links");
            // The range itself caps links at 2, and 0 disables them.
            maximumLinks = builder.comment("Maximum number of active summoned links.")
                    .defineInRange("maximum_links", 2, 0, 2);
            // A 0.30 bonus per link. The 0.30 reduction means a 10-point hit on the queen becomes
            // 7 while links are active.
            linkSummonDamageBonus = builder.comment(
                            "Additional damage fraction granted by each summoned link.")
                    .defineInRange("summon_damage_bonus", 0.30D, 0.0D, 20.0D);
            linkQueenDamageReduction = builder.comment(
                            "Incoming damage fraction prevented while links are active.")
                    .defineInRange("queen_damage_reduction", 0.30D, 0.0D, 1.0D);
            linkEstablishWindupTicks = builder.comment(
                            "Windup before a summoned link is established, in ticks.")
                    .defineInRange("establish_windup_ticks", 20, 0, 1200);
            linkTeleportDelayTicks = builder.comment("Delay before a link teleports, in ticks.")
                    .defineInRange("teleport_delay_ticks", 20, 0, 1200);
            // A burst of 5 blocks at 1.5 times attack damage. A radius of 0 is allowed.
            linkBurstRadius = builder.comment("Radius of a link burst.")
                    .defineInRange("burst_radius", 5.0D, 0.0D, 128.0D);
            linkBurstDamageMultiplier = builder.comment("Attack-damage multiplier for a link burst.")
                    .defineInRange("burst_damage_multiplier", 1.5D, 0.0D, 20.0D);
            linkBurstHitsNonPlayers = builder.comment(
                            "Allow link bursts to hit non-player living entities.")
                    .define("burst_hits_non_players", true);
            builder.pop();

            builder.comment("Second phase.").push("phase_two");
            // The threshold includes equality: at 0.50, a queen at exactly half health is already
            // in phase two.
            phaseTwoHealthThreshold = builder.comment(
                            "Phase two starts at or below this health fraction.")
                    .defineInRange("health_threshold", 0.50D, 0.0D, 1.0D);
            phaseTwoDamageMultiplier = builder.comment("Attack-damage multiplier during phase two.")
                    .defineInRange("damage_multiplier", 1.2D, 0.0D, 20.0D);
            phaseTwoSpeedMultiplier = builder.comment("Movement-speed multiplier during phase two.")
                    .defineInRange("speed_multiplier", 1.2D, 0.0D, 20.0D);
            // Falling ice every 160 ticks (eight seconds) with a 20-tick warning, six blocks per
            // impact, a radius of 2.5 and a preferred spawn height of 10.
            fallingIceIntervalTicks = builder.comment(
                            "Ticks between phase-two falling ice attacks.")
                    .defineInRange("falling_ice_interval_ticks", 160, 1, 12000);
            fallingIceWindupTicks = builder.comment(
                            "Phase-two falling ice warning duration, in ticks.")
                    .defineInRange("falling_ice_windup_ticks", 20, 1, 1200);
            fallingIceRadius = builder.comment("Impact radius of phase-two falling ice.")
                    .defineInRange("falling_ice_radius", 2.5D, 0.5D, 32.0D);
            fallingIceCount = builder.comment("Visible falling-ice blocks per phase-two impact.")
                    .defineInRange("falling_ice_count", 6, 1, 64);
            fallingIceSpawnHeight = builder.comment(
                            "Preferred height above phase-two impact points for falling ice.")
                    .defineInRange("falling_ice_spawn_height", 10.0D, 2.0D, 64.0D);
            fallingIceDamageMultiplier = builder.comment(
                            "Attack-damage multiplier for phase-two falling ice.")
                    .defineInRange("falling_ice_damage_multiplier", 1.0D, 0.0D, 20.0D);
            fallingIceHitsNonPlayers = builder.comment(
                            "Allow phase-two falling ice to hit non-player living entities.")
                    .define("falling_ice_hits_non_players", true);
            builder.pop();

            builder.comment("Link visual effects.").push("visuals");
            // The default link color is 80, 180, 255 at alpha 220.
            linkRed = builder.comment("Red channel of rendered links.")
                    .defineInRange("link_red", 80, 0, 255);
            linkGreen = builder.comment("Green channel of rendered links.")
                    .defineInRange("link_green", 180, 0, 255);
            linkBlue = builder.comment("Blue channel of rendered links.")
                    .defineInRange("link_blue", 255, 0, 255);
            linkAlpha = builder.comment("Alpha channel of rendered links.")
                    .defineInRange("link_alpha", 220, 0, 255);
            // The line width may be 0 here, unlike the telegraph's floor of 1. The render distance
            // caps at 128, where the telegraph allows 512.
            linkLineWidth = builder.comment("Requested line width for rendered links.")
                    .defineInRange("link_line_width", 3.0D, 0.0D, 20.0D);
            linkMaximumRenderDistance = builder.comment(
                            "Maximum render distance for links.")
                    .defineInRange("link_maximum_render_distance", 96.0D, 0.0D, 128.0D);
            builder.pop();
            // Closes snow_queen, returning the builder to the root before build().
            builder.pop();
        }
    }

}
