/*
 * Builds, updates, targets, damages and draws every game entity from per-type tables. The
 * constructor reads the stats row world.levelTable[type] and the behaviour class kind, then
 * attaches sprites, eye or body segments and, for kind 7, three held children. update(dt) eases
 * heading toward targetHeading and moves by speed. It then runs a per-kind behaviour switch gated
 * by world.subState and the status timers, using move(), turnToTarget() and decelerate() as shared
 * helpers. considerTarget and onCollide take another actor and set target, step, engaged and
 * timers for later updates to act on, while takeDamage and applyStatus change health, world energy
 * and the timers array. draw switches on kind, and drawSegments renders kinds 0 and 18 from the
 * segment tree that updateLayout centres and sizes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// A game entity: the player, creatures, shots and pickups. Positions and speeds are fixed-point with
// 8 fractional bits; angles run from 0 to 255.
final class Actor2 implements Tickable {
    /**
     * Fill colors for the default dot body in draw(), indexed by colorIndex. The 11 entries line
     * up with the randomInt(11) pick made when a type starts with colorIndex -1, and outlineColors
     * is read with the same index, so both arrays must keep the same length.
     */
    private static int[] fillColors = { 16776960, 2117871, 171, 16730085, 15091200, 1114293, 12950016, 11927552, 4671303, 6504217, 8873 };
    /**
     * Outline colors drawn over each fill circle, indexed in parallel with fillColors by
     * colorIndex.
     */
    private static int[] outlineColors = { 65280, 8873, 63487, 13041862, 16768002, 11534589, 5605120, 5373952, 2171169, 4724736, 42425 };
    /**
     * Shared game screen that every actor reads and writes: frameTime, subState, the sprites list,
     * sprite and palette tables, random numbers, power-up counts and level counters.
     */
    private GameScreen2 world;
    private SoundQueue sound;
    /**
     * owner links a dependent actor back to its source (a follower, a shot, a held pickup).
     * companion is the follower created for type 27 and regrown by kind 13. target is the actor
     * the behaviour code currently chases or flees, chosen mostly in considerTarget.
     */
    Actor2 companion, owner, target;
    /**
     * speed is decayed every update toward a floor of 2 and raised by move(). maxSpeed starts at
     * stats[0] and is raised or restored by pickups and abilities. colorIndex selects palettes and
     * per-color sprite arrays, and variant selects a second palette for markings.
     */
    int speed, maxSpeed, colorIndex, variant;
    SpriteSheet frames;
    /**
     * Main animated sprite for most non-segmented kinds; several kinds also use sprite.lastTime as
     * their own animation clock.
     */
    Effect sprite;
    private Effect subSprite;
    /**
     * step is a per-kind state number: the charge sequence of kind 11, the choose/retreat/attack
     * phases of kind 18, and 1 for a stunned actor in subState 1. blinkState drives the eyelid
     * cycle in update, and blinkFrame is the lid frame, with -1 meaning no lid is drawn.
     */
    int step, blinkState;
    private int blinkFrame;
    /**
     * heading is the direction actually travelled, targetHeading the direction being turned
     * toward, and wanderHeading a random goal that targetHeading walks toward while wandering is
     * set.
     */
    int heading, targetHeading, wanderHeading;
    Point position, velocity;
    /**
     * Previous positions, newest at index 0. update shifts them along only while flag 0x40 is set,
     * and draw uses them for tails and shrinking dots. Type 27 uses 18 entries so its follower can
     * read a delayed position.
     */
    Point[] trail;
    /**
     * type indexes the per-type tables. kind is the behaviour class looked up from
     * Tickable.kindOf, and most switches test it. distance is the last distance to target that
     * considerTarget recorded.
     */
    int type, kind, distance;
    private boolean steering;
    /**
     * wandering means targetHeading is being walked toward wanderHeading. active gates sounds and
     * some behaviours. removed marks the actor for deletion. hidden stops kinds 0 and 18 from
     * moving in move(). damaged makes takeDamage start the blink, health bar and label.
     */
    boolean wandering, active, damaged, removed, hidden, marked, canGrab, grabbing;
    long hitTime, boostTime, shieldTime;
    int tint, width, height;
    /**
     * attackPower is the damage this actor deals by contact or shot; kind 18's attack logic resets
     * and grows it. turnRate is the largest heading change a single turning step applies.
     */
    int attackPower, turnRate;
    private int threat;
    /**
     * size drives body scale, growth and most bigger-or-smaller comparisons. radius is the drawing
     * radius and is also used in field distance checks. health starts at size capped at 90. flags
     * is a bit set of traits and abilities that hasFlag reads together with engaged. growDirection
     * is +1 or -1 while timers[11] pulses the body scale.
     */
    int size, energy, phase, radius, health, maxHealth, flags, growDirection;
    /**
     * Eye and body segments placed relative to this actor. For segmented kinds a parent must come
     * before its children, so that its world position is already computed when a child is placed.
     */
    Vector segments;
    /**
     * Marking style for body segments in the last drawSegments pass (values 1 to 9 draw shapes).
     * It also chooses which palettes feed the outline and fill passes.
     */
    int pattern;
    /**
     * The three body segments of a segmented actor, in front, middle, back order; the middle one
     * is the root segment with no parent. The constructor fills this only for types 0, 36 and 37,
     * and copyFrom can share another actor's array. updateLayout and addLinkedSegment both require
     * it.
     */
    Actor[] parts;
    /**
     * Offset along targetHeading, computed by updateLayout, that drawSegments adds to position
     * while drawing so the visible body is centred on the actor.
     */
    private int centerOffset;
    /**
     * Expiry times compared with world.frameTime; a slot is active while its value is greater.
     * Slots 0, 1, 2, 3 and 5 are statuses (3 pins speed, 2 deals pulse damage), 4 regenerates, 6
     * and 7 animate the flag 1 and flag 2 abilities, 8 shows the health bar, 9 arms spike damage,
     * 10 is the glow phase origin and 11 the size-change pulse.
     */
    long[] timers;
    /**
     * Time of the next pulse tick (timers[2]) or regeneration tick (timers[4]). The value is -1
     * while the slot is inactive, so the first tick is scheduled when the slot turns on.
     */
    private long nextPulse, nextRegen;
    /**
     * engaged means the current special action is running. hasFlag reports a flag bit only while
     * engaged is true, so setting or clearing engaged switches abilities such as shell (32) and
     * boost (256) on and off.
     */
    boolean engaged;
    /**
     * Reused per kind: the trail index that a kind 14 follower reads, a held pickup's orbit angle,
     * the count of kind 13 trail points drawn, the index into delayTable for kind 16, and the
     * cycle phase for kinds 5 and 6.
     */
    int frameIndex;
    private int lastFrameIndex;
    /**
     * Reused per kind: the puff or shot counter for kinds 3, 8 and 22, the ring rotation for kind
     * 7, the current phase for kinds 5 and 6, and half the body sprite height for types 29 to 31.
     */
    int mode;
    /**
     * nextAction is the time of a kind's next scheduled action or the end of its cooldown.
     * Abilities set it to frameTime + 10000, so nextAction - 10000 recovers their start time.
     * invulnerableUntil blocks takeDamage, and statusCooldownUntil limits applyStatus.
     */
    long nextAction, invulnerableUntil, statusCooldownUntil;
    Effect bodySprite;
    private Effect baseSprite;
    private SpriteSheet stateFrames;
    /**
     * Actors held by a kind 7 actor; they enter world.sprites only when it bursts.
     */
    private Vector children;
    /**
     * Row of world.levelTable for this type; the array is shared, not copied. Entries: [0] base
     * speed, [1] turn rate, [2] attack, [3] base size, [4] energy.
     */
    int[] stats;
    /**
     * Size code of the last eye added. draw uses it to choose the eye frame, pupil row, pupil
     * reach and eyelid sprite.
     */
    private int eyeSize;

    /**
     * Quadrant tests split the circle into 64-wide sectors centred on 0, 64, 128 and 192. North
     * covers 224..31 across the wrap, east 32..95, west 96..159 and south 160..223. Example: 70 is
     * east and 200 is south.
     */
    static boolean isSouth(int ang) { return (ang >= 160 && ang < 224); }
    static boolean isEast(int ang) { return (ang >= 32 && ang < 96); }
    static boolean isNorth(int ang) { return (ang >= 224 || ang < 32); }
    static boolean isWest(int ang) { return (ang >= 96 && ang < 160); }

    /**
     * Builds an actor of the given type. Every field comes from the type tables first, then a
     * per-type switch attaches sprites and segments. Type 27 and kind 7 build further actors
     * inside this constructor, so construction can recurse.
     */
    Actor2(GameScreen2 world, int typeId, int startX, int startY) {
        // Twelve timer slots, all 0, so every status reads as expired at first.
        this.timers = new long[12];
        this.world = world;
        this.sound = world.soundQueue;
        this.step = 0;
        this.position = new Point(startX, startY);
        this.velocity = new Point(0, 0);
        this.type = typeId;
        this.active = true;
        // Sprite data for this type is loaded before the switch below reads the world sprite
        // arrays.
        world.loadSprites(typeId);
        this.stats = world.levelTable[typeId];
        this.kind = Tickable.kindOf[typeId];
        this.maxSpeed = this.stats[0];
        // Type 50 stops here with only timers, position, velocity, stats, kind and maxSpeed set;
        // its segments, trail, children, parts and sprites are left null.
        if (typeId == 50)
            return;
        // Eyes start open: state 3 waits for a random blink, and blinkFrame -1 draws no lid.
        this.blinkState = 3;
        this.blinkFrame = -1;
        this.segments = new Vector();
        this.attackPower = this.stats[2];
        this.turnRate = this.stats[1];
        this.size = this.stats[3];
        this.radius = Tickable.radiusTable[typeId];
        // Health is size capped at 90: size 40 gives 40, and size 120 gives 90.
        this.health = Math.min(this.size, 90);
        this.maxHealth = this.health;
        this.energy = this.stats[4];
        // Second palette index comes from the kind table; types 0, 36 and 37 override it with 4
        // below.
        this.variant = Tickable.variantTable[this.kind];
        // All seven trail points start at the spawn point, so trails and dots draw collapsed until
        // the actor moves.
        this.trail = new Point[7];
        for (int n = 0; n < this.trail.length; n++)
            this.trail[n] = new Point(startX, startY);
        switch (typeId) {
            case 0:
            case 36:
            case 37:
                // Segmented body: three 16384-flag circles whose reach, angle and size percent
                // come from rows 0 to 2 of segmentOffsets. Segment 0 has no parent, and the other
                // two hang off it.
                for (int count = 0; count < 3; count++) {
                    Actor part = new Actor();
                    part.flags = 16384;
                    part.offsetReach = Tickable.segmentOffsets[count][0];
                    part.offsetAngle = Tickable.segmentOffsets[count][1];
                    part.sizePercent = Tickable.segmentOffsets[count][2];
                    if (count != 0)
                        part.parent = (Actor)this.segments.firstElement();
                    this.segments.addElement(part);
                }
                // parts names the segments front, middle, back: front is segment 1, middle is the
                // root segment 0, and back is segment 2.
                this.parts = new Actor[3];
                this.parts[0] = (Actor)this.segments.elementAt(1);
                this.parts[1] = (Actor)this.segments.elementAt(0);
                this.parts[2] = (Actor)this.segments.elementAt(2);
                // Pattern 0 adds no markings in the last body pass, and colorIndex 4 with variant
                // 4 points both palettes at the same entry.
                this.pattern = 0;
                this.variant = 4;
                this.colorIndex = 4;
                break;
            case 1:
                // -1 asks for a random color after the switch, where type 1 also receives its
                // eyes.
                this.colorIndex = -1;
                break;
            case 38:
                this.colorIndex = 7;
                // A pair of eyes 25 steps either side of straight ahead at the body edge, plus one
                // straight ahead.
                this.addEyePair(this.radius, 25, 1, 0);
                this.addEye(this.radius, 0, 1, 0);
                break;
            case 39:
                this.colorIndex = 9;
                this.addEyePair(this.radius, 25, 1, 0);
                break;
            case 40:
                this.colorIndex = 0;
                this.addEyePair(this.radius, 25, 1, 0);
                break;
            case 41:
                this.colorIndex = 10;
                this.addEyePair(this.radius, 25, 1, 0);
                break;
            case 9:
                this.sprite = new Effect(world.trailFrames[2]);
                this.sprite.mode = 3;
                // A single eye at half the radius; size 2 selects pupil row 0 in draw.
                this.addEye(this.radius >> 1, 0, 2, 3);
                break;
            case 2:
                this.sprite = new Effect(world.sporeFrames[0]);
                // An eye at the centre with reach 0; types 2, 3 and 4 get sizes 5, 3 and 1.
                this.addEye(0, 0, 5, 1);
                break;
            case 3:
                this.sprite = new Effect(world.sporeFrames[1]);
                this.addEye(0, 0, 3, 1);
                break;
            case 4:
                this.sprite = new Effect(world.sporeFrames[2]);
                this.addEye(0, 0, 1, 1);
                break;
            case 35:
                this.sprite = new Effect(world.exitFrame);
                // Eyes pushed out to 1.5 times the radius: radius 10 puts them 15 out at ±16
                // steps.
                this.addEyePair(this.radius + (this.radius >> 1), 16, 5, 1);
                break;
            case 19:
                this.frames = new SpriteSheet(world.iconImage, 16);
                break;
            case 20:
                this.addEyePair(this.radius, 19, 7, 1);
                this.addEye(this.radius, 0, 7, 1);
                break;
            case 26:
                // Types 24 to 26, the pickups handled by kind 12 code, get five-frame sheets. Kind
                // 12 drawing uses frame 0 for the body and the higher frames for trail points.
                this.frames = new SpriteSheet(world.barEndImage, 5);
                break;
            case 25:
                this.frames = new SpriteSheet(world.barFillImage, 5);
                break;
            case 24:
                this.frames = new SpriteSheet(world.barImage, 5);
                break;
            case 21:
                // Eye reach is fixed at 18, 15 and 12 for the three shell types, rather than
                // derived from radius.
                this.sprite = new Effect(world.shellFrames[0]);
                this.addEye(18, 0, 4, 2);
                break;
            case 22:
                this.sprite = new Effect(world.shellFrames[1]);
                this.addEye(15, 0, 3, 2);
                break;
            case 23:
                this.sprite = new Effect(world.shellFrames[2]);
                this.addEye(12, 0, 2, 2);
                break;
            case 16:
                this.sprite = new Effect(world.iconFrames[0]);
                // Eyes sit half the sprite height out, so the sprite must be assigned first.
                this.addEyePair(this.sprite.height >> 1, 24, 5, 1);
                break;
            case 17:
                this.sprite = new Effect(world.iconFrames[1]);
                this.addEyePair(this.sprite.height >> 1, 24, 4, 1);
                break;
            case 18:
                this.sprite = new Effect(world.iconFrames[2]);
                this.addEyePair(this.sprite.height >> 1, 24, 1, 1);
                break;
            case 5:
                this.sprite = new Effect(world.bodyFrame);
                this.sprite.duration = 150;
                // A pair spread wide at ±72 plus a centre eye, all size 1 with pupil style 4.
                this.addEyePair(this.radius >> 1, 72, 1, 4);
                this.addEye(0, 0, 1, 4);
                break;
            case 6:
                this.sprite = new Effect(world.pickupFrame);
                // Both eyes have reach 0, so the ±24 angle has no visible effect and they overlap
                // at the centre.
                this.addEyePair(0, 24, 0, 3);
                break;
            case 7:
                this.sprite = new Effect(world.trailFrames[0]);
                this.sprite.mode = 3;
                this.addEye(this.radius >> 1, 0, 4, 3);
                break;
            case 8:
                this.sprite = new Effect(world.trailFrames[1]);
                this.sprite.mode = 3;
                this.addEye(this.radius >> 1, 0, 3, 3);
                break;
            case 10:
                this.sprite = new Effect(world.mediumFrames[0]);
                // draw's kind 6 branch uses sprite with bodySprite in mode 1 and subSprite with
                // baseSprite in mode 0, so all four Effects are set here.
                this.subSprite = new Effect(world.mediumAltFrames[0]);
                this.bodySprite = new Effect(world.largeFrames[0]);
                this.baseSprite = new Effect(world.largeAltFrames[0]);
                this.addEyePair(this.radius, 24, 4, 3);
                break;
            case 11:
                this.sprite = new Effect(world.mediumFrames[1]);
                this.subSprite = new Effect(world.mediumAltFrames[1]);
                this.bodySprite = new Effect(world.largeFrames[1]);
                this.baseSprite = new Effect(world.largeAltFrames[1]);
                this.addEyePair(this.radius, 24, 2, 3);
                break;
            case 12:
                this.sprite = new Effect(world.mediumFrames[2]);
                this.subSprite = new Effect(world.mediumAltFrames[2]);
                this.bodySprite = new Effect(world.largeFrames[2]);
                this.baseSprite = new Effect(world.largeAltFrames[2]);
                this.addEyePair(this.radius, 24, 1, 3);
                break;
            case 27:
                this.sprite = new Effect(world.glowFrame);
                this.sprite.mode = 0;
                this.sprite.duration = 150;
                this.addEye(6, 0, 4, 5);
                // The 7-point trail is replaced with 18 points, giving the follower a longer delay
                // to read from.
                this.trail = new Point[18];
                for (int n = 0; n < this.trail.length; n++)
                    this.trail[n] = new Point(startX, startY);
                // The read index starts at the oldest point, 17.
                this.frameIndex = this.trail.length - 1;
                // Recursive construction of a type 28 follower that copies this actor's health
                // values. It is added to world.sprites directly and linked both ways through owner
                // and companion.
                Actor2 follower = new Actor2(world, 28, 0, 0);
                follower.owner = this;
                follower.health = this.health;
                follower.maxHealth = this.maxHealth;
                this.companion = follower;
                world.sprites.addElement(follower);
                break;
            case 42:
                // Shares world.banner rather than making a new Effect, so any advance through this
                // actor moves the shared Effect.
                this.sprite = world.banner;
                // Requires currentScreen to be a PlayScreen; otherwise the cast throws
                // ClassCastException.
                this.stateFrames = ((PlayScreen)world.currentScreen).foodFrames;
                break;
            case 29:
                this.bodySprite = world.sporeEffects[0];
                this.frames = new SpriteSheet(world.tintedImages[0], 1);
                // mode holds half the body sprite's height; considerTarget's kind 15 branch uses
                // mode as its damage range.
                this.mode = this.bodySprite.height >> 1;
                this.addEye(0, 0, 6, 0);
                break;
            case 30:
                this.bodySprite = world.sporeEffects[1];
                this.frames = new SpriteSheet(world.tintedImages[1], 1);
                this.mode = this.bodySprite.height >> 1;
                this.addEye(0, 0, 5, 0);
                break;
            case 31:
                this.bodySprite = world.sporeEffects[2];
                this.frames = new SpriteSheet(world.tintedImages[2], 1);
                this.mode = this.bodySprite.height >> 1;
                this.addEye(0, 0, 2, 0);
                break;
            case 32:
                this.frames = new SpriteSheet(world.badgeImages[0], 1);
                break;
            case 33:
                this.frames = new SpriteSheet(world.badgeImages[1], 1);
                break;
            case 34:
                this.frames = new SpriteSheet(world.badgeImages[2], 1);
                break;
            case 15:
                this.frames = new SpriteSheet(world.hudFrontImage, 4);
                break;
            case 14:
                this.frames = new SpriteSheet(world.hudBackImage, 4);
                break;
            case 13:
                this.frames = new SpriteSheet(world.hudImage, 4);
                break;
            default:
                break;
        }
        this.children = new Vector();
        if (this.colorIndex == -1) {
            // Picks the random color with randomInt(11), matching the 11 color entries.
            this.colorIndex = world.randomInt(11);
            if (typeId == 1) {
                // Type 1 eyes depend on the color: color 2 gets only the centre eye, color 7 gets
                // the pair and the centre eye, and every other color gets just the pair.
                if (this.colorIndex != 2)
                    this.addEyePair(this.radius, 25, 1, 0);
                if (this.colorIndex == 2 || this.colorIndex == 7)
                    this.addEye(this.radius, 0, 1, 0);
            }
        }
        // Kind 7 holds three children; they stay out of world.sprites until the burst in update.
        if (this.kind == 7) {
            // at most one of the three children can be a power-up the player does not hold yet
            boolean special = false;
            for (int count = 0; count < 3; count++) {
                Actor2 child;
                int childType = 1;
                if (!special) {
                    // chance up to 10 gives type 24, up to 20 type 25, up to 30 type 26, and
                    // anything higher a plain type 1 blob.
                    int chance = world.randomInt(100);
                    if (chance <= 10)
                        childType = 24;
                    else if (chance <= 20)
                        childType = 25;
                    else if (chance <= 30)
                        childType = 26;
                    // powerupCounts is indexed by type - 24, so slots 0, 1 and 2 match types 24,
                    // 25 and 26.
                    if (childType != 1 && world.powerupCounts[childType - 24] > 0)
                        childType = 1;
                }
                if (childType != 1)
                    special = true;
                child = new Actor2(world, childType, 0, 0);
                // Children 0, 1 and 2 get headings 0, 85 and 170, spread evenly around the circle.
                child.heading = (count << 8) / 3;
                child.targetHeading = child.heading;
                // Children start at full speed so they shoot outward when released.
                child.speed = child.maxSpeed;
                child.flags &= 0xFFFFEFFF;
                this.children.addElement(child);
            }
        }
    }

    /**
     * Appends one eye segment at offset angle 0, reach out from the centre, and records size in
     * eyeSize. The last call decides eyeSize for every eye of the actor.
     */
    private void addEye(int reach, int angle, int size, int pupilStyle) {
        this.eyeSize = size;
        this.segments.addElement(new Actor(reach, 0, size, pupilStyle));
    }

    /**
     * Appends two eyes mirrored at +angle and -angle around the facing direction; angle 25 gives
     * offsets 25 and -25, which draw masks to 231.
     */
    private void addEyePair(int reach, int angle, int size, int pupilStyle) {
        this.eyeSize = size;
        this.segments.addElement(new Actor(reach, angle, size, pupilStyle));
        this.segments.addElement(new Actor(reach, -angle, size, pupilStyle));
    }

    /**
     * Adds a segment with the given flag bits under parts[parentIndex]; parentIndex must be 0 to 2
     * and parts must be set. An owned actor gets offsetReach -1, which drawSegments reads as "use
     * the parent's radius alone" instead of blending in this segment's own size.
     */
    final void addLinkedSegment(int parentIndex, int flagBits, int angle, int sizePercent) {
        Actor part = new Actor();
        part.flags = flagBits;
        part.parent = this.parts[parentIndex];
        if (this.owner != null)
            part.offsetReach = -1;
        part.offsetAngle = angle;
        part.sizePercent = sizePercent;
        this.segments.addElement(part);
    }

    //// DRAW

    final void draw(Point cam) {
        // Draws this actor against camera cam: under-overlays first, then a per-kind body, then
        // eyes, status overlays and an optional health bar.
        Graphics graphics = this.world.graphics;
        // Screen pixel position. Minus binds tighter than the shift, so the difference is shifted:
        // x 25600 with camera 12800 gives 50.
        int sx = this.position.x - cam.x >> 8;
        int sy = this.position.y - cam.y >> 8;
        // Facing sector 0..15, rounded by adding 8 before >> 4: targetHeading 250 gives (258 &
        // 255) >> 4 = 0, and 23 gives 1.
        int direction = (0xFF & this.targetHeading + 8) >> 4;
        // The status 1 overlay is drawn before the body, so the body covers it.
        if (this.timers[1] > this.world.frameTime)
            this.world.buttonCancel.draw(graphics, sx, sy, this.world.buttonCancel.frame, 0, 3);

        switch (this.kind) {
            case 0:
            case 18:
                this.drawSegments(graphics, cam);
                break;
            case 2:
            case 3:
            case 11:
                this.sprite.draw(graphics, sx, sy, this.sprite.frame, direction, 3);
                break;
            case 4: {
                // Kind 4 picks its frame from growth above size 20. Example: size 65 with 4 frames
                // gives grown 45, 45 / 5 = 9, capped at frame 3.
                int grown = Math.max(this.size, 20) - 20;
                int animFrame = Math.min(grown / (this.sprite.frameCount + 1), this.sprite.frameCount - 1);
                this.sprite.draw(graphics, sx, sy, animFrame, direction, 3);
                for (int index = 0; index < this.segments.size(); index++) {
                    Actor part = (Actor)this.segments.elementAt(index);
                    // Eye size and reach are rewritten on every draw, so the eyes follow the
                    // swelling: frame 3 puts them 16 out.
                    if (this.radius < 10) {
                        this.eyeSize = 2;
                    } else {
                        this.eyeSize = 3;
                    }
                    part.offsetReach = 7 + animFrame * 3;
                }
                break;
            }
            case 5:
                this.sprite.draw(graphics, sx, sy, this.sprite.frame, direction, 3);
                break;
            case 6:
                // Only modes 1 and 0 draw anything. baseSprite is drawn with bodySprite's frame
                // number and subSprite with sprite's frame number.
                if (this.mode == 1) {
                    this.bodySprite.draw(graphics, sx, sy, this.bodySprite.frame, 0, 3);
                    this.sprite.draw(graphics, sx, sy, this.sprite.frame, direction, 3);
                } else if (this.mode == 0) {
                    this.baseSprite.draw(graphics, sx, sy, this.bodySprite.frame, 0, 3);
                    this.subSprite.draw(graphics, sx, sy, this.sprite.frame, direction, 3);
                }
                break;
            case 7:
                // Held children are shown only while the player has flag 0x200. They sit on a ring
                // sized from frameWidth >> 3, and mode, which update advances by 1 each step,
                // turns the ring.
                if ((this.world.player.flags & 0x200) != 0) {
                    for (int index = 0; index < this.children.size(); index++) {
                        Actor2 child = (Actor2)this.children.elementAt(index);
                        int angle = (index << 8) / 3 + this.mode;
                        child.position.x = this.position.x + (this.frames.frameWidth >> 3) * GameScreen2.cosOf(angle);
                        child.position.y = this.position.y + (this.frames.frameWidth >> 3) * GameScreen2.sinOf(angle);
                        // Each child's trail is collapsed onto its new ring position, so dot
                        // trails drawn from it show no tail.
                        for (int trailIndex = 0; trailIndex < child.trail.length; trailIndex++) {
                            child.trail[trailIndex].x = child.position.x;
                            child.trail[trailIndex].y = child.position.y;
                        }
                        child.draw(cam);
                    }
                }
                this.frames.drawFrame(graphics, sx, sy, 3);
                break;
            case 8:
                // The trail is drawn oldest first, then n = -1 draws the current position last so
                // the head is on top. The direction is one of four, from targetHeading >> 4 modulo
                // 4.
                for (int n = this.trail.length - 1; n >= -1; n--) {
                    int drawX;
                    int drawY;
                    if (n != -1) {
                        drawX = this.trail[n].x - cam.x >> 8;
                        drawY = this.trail[n].y - cam.y >> 8;
                    } else {
                        drawX = sx;
                        drawY = sy;
                    }
                    this.sprite.draw(graphics, drawX, drawY, this.sprite.frame, (this.targetHeading >> 4) % 4, 3);
                }
                break;
            case 9: {
                int frameIdx;
                // Frame comes from heading turned back by 64, in 8-step sectors folded into 0..15:
                // heading 64 gives 0, and heading 200 gives 136 >> 3 = 17, folded to 1.
                if ((frameIdx = (0xFF & this.heading - 64) >> 3) >= 16)
                    frameIdx -= 16;
                this.frames.drawFrame(graphics, sx, sy, frameIdx, 3);
                break;
            }
            case 10: {
                // Facing snapped back to an angle. Four beam sprites go 55 pixels out at ±32 and
                // ±96 from it, then a 55-pixel disc and outline are drawn over them.
                int aimAngle = direction << 4;
                int rightX = 55 * GameScreen2.cosOf(aimAngle - 32) >> 8;
                int rightY = 55 * GameScreen2.sinOf(aimAngle - 32) >> 8;
                this.world.beam.draw(graphics, sx + rightX, sy + rightY, this.world.beam.frame, direction, 3);
                int rightTailX = 55 * GameScreen2.cosOf(aimAngle - 96) >> 8;
                int rightTailY = 55 * GameScreen2.sinOf(aimAngle - 96) >> 8;
                this.world.beam.draw(graphics, sx + rightTailX, sy + rightTailY, this.world.haloEffect.frame, direction, 3);
                int leftX = 55 * GameScreen2.cosOf(aimAngle + 32) >> 8;
                int leftY = 55 * GameScreen2.sinOf(aimAngle + 32) >> 8;
                this.world.haloEffect.draw(graphics, sx + leftX, sy + leftY, this.world.beam.frame, direction, 3);
                int leftTailX = 55 * GameScreen2.cosOf(aimAngle + 96) >> 8;
                int leftTailY = 55 * GameScreen2.sinOf(aimAngle + 96) >> 8;
                this.world.haloEffect.draw(graphics, sx + leftTailX, sy + leftTailY, this.world.haloEffect.frame, direction, 3);
                graphics.setColor(8804896);
                GameScreen2.fillCircle(graphics, sx, sy, 55);
                graphics.setColor(11765562);
                GameScreen2.drawCircle(graphics, sx, sy, 55);
                break;
            }
            case 12: {
                // Owned pickups draw every second trail point from the oldest, with frames
                // counting down from the last toward 1. With seven points and five frames, indices
                // 6, 4, 2, 0 get frames 4, 3, 2, 1.
                int frameIdx = this.frames.frameCount - 1;
                if (this.owner != null) {
                    for (int index = this.trail.length - 1; index >= 0; index -= 2) {
                        int trailX = this.trail[index].x - cam.x >> 8;
                        int trailY = this.trail[index].y - cam.y >> 8;
                        this.frames.drawFrame(graphics, trailX, trailY, frameIdx, 3);
                        if (frameIdx > 1)
                            frameIdx--;
                    }
                }
                this.frames.drawFrame(graphics, sx, sy, 0, 3);
                break;
            }
            case 13:
                // frameIndex works as a visible length: trail points with a lower index get the
                // overlay image, so frameIndex 3 lights points 0, 1 and 2.
                for (int n = this.trail.length - 1; n >= 0; n--) {
                    int trailX = this.trail[n].x - cam.x >> 8;
                    int trailY = this.trail[n].y - cam.y >> 8;
                    if (this.frameIndex > n)
                        graphics.drawImage(this.world.overlayImage, trailX, trailY, Graphics.HCENTER | Graphics.VCENTER);
                }
                this.sprite.draw(graphics, sx, sy, this.sprite.frame, direction, 3);
                break;
            case 14:
                break;
            case 15:
                // While flag 0x10 is set, eight bodySprite copies surround the frame, starting at
                // angle 192 and stepping 32, with frames starting at 8 and wrapped by frameCount.
                if ((this.flags & 0x10) != 0) {
                    int frameCount = this.bodySprite.frameCount;
                    int frameIdx = 8;
                    int angle = 192;
                    int edge = 8;
                    // reach is half of (frame height - body width), because the shift applies
                    // after the subtraction.
                    int reach = this.frames.frameHeight - this.bodySprite.width >> 1;
                    do {
                        if (frameIdx >= frameCount)
                            frameIdx %= frameCount;
                        // Adding 128 before >> 8 rounds rather than truncates the scaled cosine
                        // and sine, so each copy lands a whole multiple of reach from the centre:
                        // on the corners and edge midpoints of a square.
                        int offX = reach * (GameScreen2.cosOf(angle) + 128 >> 8);
                        int offY = reach * (GameScreen2.sinOf(angle) + 128 >> 8);
                        int vertical;
                        // The anchor bits are MIDP Graphics constants (TOP 16, BOTTOM 32, VCENTER
                        // 2, RIGHT 8, LEFT 4, HCENTER 1). Angles exactly 0 or 128 centre
                        // vertically, exactly 64 or 192 centre horizontally, and other angles
                        // anchor on an edge.
                        if (angle > 0 && angle < 128)
                            vertical = 16;
                        else if (angle != 0 && angle != 128)
                            vertical = 32;
                        else
                            vertical = 2;
                        int anchor;
                        if (angle > 64 && angle < 192)
                            anchor = vertical | 8;
                        else if (angle != 64 && angle != 192)
                            anchor = vertical | 4;
                        else
                            anchor = vertical | 1;
                        this.bodySprite.draw(graphics, sx + offX, sy + offY, frameIdx, 0, anchor);
                        angle += 32;
                        frameIdx++;
                        angle = 0xFF & angle;
                    } while (--edge > 0);
                }
                this.frames.drawFrame(graphics, sx, sy, 0, 3);
                break;
            case 16:
                this.frames.drawFrame(graphics, sx, sy, this.frames.frame, 3);
                break;
            case 17:
                // Colors alternate each tick. Each of 16 rays at 16-step angles is drawn only when
                // randomInt(2) returns 0: a bolt out to 27 pixels that forks to two points 55 out
                // at ±2 steps.
                graphics.setColor((this.world.tickCount & 1) == 0 ? 15199214 : 1141429);
                for (int rayAngle = 0; rayAngle < 256; rayAngle += 16) {
                    if (this.world.randomInt(2) == 0) {
                        int innerX = 27 * GameScreen2.cosOf(rayAngle) >> 8;
                        int innerY = 27 * GameScreen2.sinOf(rayAngle) >> 8;
                        int outer1X = 55 * GameScreen2.cosOf(rayAngle + 2) >> 8;
                        int outer1Y = 55 * GameScreen2.sinOf(rayAngle + 2) >> 8;
                        int outer2X = 55 * GameScreen2.cosOf(rayAngle - 2) >> 8;
                        int outer2Y = 55 * GameScreen2.sinOf(rayAngle - 2) >> 8;
                        this.world.drawLightning(graphics, sx, sy, sx + innerX, sy + innerY);
                        this.world.drawLightning(graphics, sx + innerX, sy + innerY, sx + outer1X, sy + outer1Y);
                        this.world.drawLightning(graphics, sx + innerX, sy + innerY, sx + outer2X, sy + outer2Y);
                    }
                }
                this.sprite.draw(graphics, sx, sy, this.sprite.frame, direction, 3);
                break;
            case 23:
                // A food frame sheet under the shared banner sprite, which is drawn at direction
                // 0.
                this.stateFrames.drawFrame(graphics, sx, sy, this.stateFrames.frame, 3);
                this.sprite.draw(graphics, sx, sy, this.sprite.frame, 0, 3);
                break;
            case 24:
                // When engaged the frames sheet is shown; otherwise the bodySprite animation plays
                // until update sees it back at frame 0 and sets engaged.
                if (this.engaged) {
                    this.frames.drawFrame(graphics, sx, sy, 3);
                    break;
                }
                this.bodySprite.draw(graphics, sx, sy, this.bodySprite.frame, 0, 3);
                break;
            case 25:
                // Returns from draw, so kind 25 never gets eyes, overlays or a health bar, and
                // only type 52 draws a sprite.
                if (this.type == 52)
                    this.sprite.draw(graphics, sx, sy, this.sprite.frame, direction, 3);
                return;
            default:
                // Default dot body. With flag 0x40 it draws from the oldest trail point down to
                // index -1, the current position; without the flag it draws only index -1. The dot
                // radius shrinks by one per trail index.
                for (int index = (this.flags & 0x40) != 0 ? (this.trail.length - 1) : -1; index >= -1; index--) {
                    int drawX;
                    int drawY;
                    if (index != -1) {
                        drawX = this.trail[index].x - cam.x >> 8;
                        drawY = this.trail[index].y - cam.y >> 8;
                    } else {
                        drawX = sx;
                        drawY = sy;
                    }
                    // Example radius 6: the current position gives 7, drawn at radius 4; trail
                    // index 6 gives 0, drawn at radius 1; indices past the radius are skipped.
                    int dotRadius = this.radius - index;
                    if (dotRadius >= 0) {
                        graphics.setColor(fillColors[this.colorIndex]);
                        GameScreen2.fillCircle(graphics, drawX, drawY, dotRadius + 2 >> 1);
                        graphics.setColor(outlineColors[this.colorIndex]);
                        GameScreen2.drawCircle(graphics, drawX, drawY, dotRadius + 2 >> 1);
                    }
                }
                break;
        }

        if (this.kind != 0 && this.kind != 18) {
            // how far the pupils lean towards the target, and which row of pupil frames to use
            int eyeReach = 0;
            int lookAngle = 0;
            int eyeRow = 0;
            // The eye size code decides pupil reach and row: size 0 has no pupil (row -1), size 1
            // uses row 5 with no lean, and sizes 4 to 6 share row 2.
            switch (this.eyeSize) {
                case 0:
                    eyeReach = 1;
                    eyeRow = -1;
                    break;
                case 1:
                    eyeReach = 0;
                    eyeRow = 5;
                    break;
                case 2:
                    eyeReach = 1;
                    eyeRow = 0;
                    break;
                case 3:
                    eyeReach = 1;
                    eyeRow = 1;
                    break;
                case 4:
                case 5:
                case 6:
                    eyeReach = 2;
                    eyeRow = 2;
                    break;
                case 7:
                    eyeReach = 4;
                    eyeRow = 3;
                    break;
                default:
                    break;
            }
            // Pupils lean toward the target; with no target they stay centred.
            if (eyeRow >= 0) {
                if (this.target != null) {
                    lookAngle = GameScreen2.angleBetween(this.position, this.target.position);
                } else {
                    eyeReach = 0;
                    lookAngle = 0;
                }
            }
            for (int n = 0; n < this.segments.size(); n++) {
                Actor part = (Actor)this.segments.elementAt(n);
                // The eye angle is the 16-sector facing times 16 plus the segment's offset,
                // wrapped to 0..255. The anchor is stored on the segment in world units.
                int partAngle = 0xFF & (direction << 4) + part.offsetAngle;
                int offsetX = part.offsetReach * GameScreen2.cosOf(partAngle);
                int offsetY = part.offsetReach * GameScreen2.sinOf(partAngle);
                part.anchorX = this.position.x + offsetX;
                part.anchorY = this.position.y + offsetY;
                int partX = part.anchorX - cam.x >> 8;
                int partY = part.anchorY - cam.y >> 8;
                // The eye background frame is the eye size code itself.
                this.world.eyeSprite.draw(graphics, partX, partY, this.eyeSize, 0, 3);
                if (eyeRow >= 0) {
                    // Pupil sheets hold six frames per row, and the segment's own frame picks
                    // within the row.
                    int pupilFrame = eyeRow * 6 + part.frame;
                    int eyeX = eyeReach * (GameScreen2.cosOf(lookAngle) + 128) >> 8;
                    int eyeY = eyeReach * (GameScreen2.sinOf(lookAngle) + 128) >> 8;
                    this.world.pupilSprite.draw(graphics, partX + eyeX, partY + eyeY, pupilFrame, 0, 3);
                }
                // An eyelid is drawn only for sized eyes while blinking. The lid sprite for eye
                // size s is eyelidSprites[s - 1], turned a quarter (64) further except for kind 2.
                if (this.eyeSize > 0 && this.blinkFrame != -1) {
                    int facing = this.targetHeading;
                    if (this.kind != 2)
                        facing += 64;
                    this.world.eyelidSprites[this.eyeSize - 1].draw(graphics, partX, partY, this.blinkFrame, (facing & 0xFF) >> 4, 3);
                }
            }
        }
        // These overlays draw over the body: the badge for timers[3], the banner for timers[5] or
        // timers[0], and the shaking sprite for timers[2].
        if (this.timers[3] > this.world.frameTime)
            graphics.drawImage(this.world.badgeFrameImage, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
        if (this.timers[5] > this.world.frameTime || this.timers[0] > this.world.frameTime)
            this.world.bannerEffect.draw(graphics, sx, sy, this.world.bannerEffect.frame, 0, 3);
        // The jitter is randomInt(2 * radius) - radius per axis, picked fresh every draw, and the
        // frame cycles with tickCount.
        if (this.timers[2] > this.world.frameTime)
            this.world.bossSprite.draw(graphics, sx + (this.world.randomInt(this.radius << 1) - this.radius),
                sy + (this.world.randomInt(this.radius << 1) - this.radius),
                this.world.tickCount % this.world.bossSprite.frameCount, 0, 3);
        // The health bar is never shown for type 0. It shows only in subState 0, only when the
        // setting does not hide it, and only in the 3000 after takeDamage set timers[8].
        if (this.type != 0 && this.world.subState == 0 && !this.world.hideHealthBars && this.timers[8] > this.world.frameTime) {
            // Bar length out of 34 pixels, using an integer percent first: health 45 of 90 is 50%
            // and gives 17, while 1 of 90 gives 0.
            int barLength = 34 * (this.health * 100 / this.maxHealth) / 100;
            int barX = sx - 17;
            // The bar sits above the body by a quarter of size plus 10.
            int barY = sy - (this.size >> 2) - 10;
            graphics.setColor(0);
            graphics.fillRect(barX, barY, 34, 2);
            graphics.setColor(16776960);
            graphics.drawLine(barX, barY, barX + barLength - 1, barY);
            graphics.setColor(13555201);
            graphics.drawLine(barX, barY + 1, barX + barLength - 1, barY + 1);
            graphics.setColor(16777215);
            // A white one-pixel frame around the 34 by 2 bar.
            graphics.drawLine(barX - 1, barY, barX - 1, barY + 2 - 1);
            graphics.drawLine(barX + 34, barY, barX + 34, barY + 2 - 1);
            graphics.drawLine(barX, barY - 1, barX + 34 - 1, barY - 1);
            graphics.drawLine(barX, barY + 2, barX + 34 - 1, barY + 2);
        }
    }

    /**
     * Draws the segment tree of kinds 0 and 18. It computes each segment's world anchor from its
     * parent, then draws body circles in several passes and part sprites by segment flag. position
     * is shifted by centerOffset for the duration and restored at the end.
     */
    final void drawSegments(Graphics graphics, Point cam) {
        int eyeReach = 0;
        int lookAngle = 0;
        // Shell state counts only while engaged, because hasFlag requires it.
        boolean inShell = this.hasFlag(32);
        // Pixel scale from size: size 0 gives 4, size 30 gives 4 + 600 / 65 = 13, and size 65
        // gives 24. Segment radii are sizePercent of this scale.
        int scale = 4 + 20 * this.size / 65;
        // During the timers[11] pulse the scale wobbles by 0 to 3 in growDirection, so growth
        // swells and shrinking dips.
        if (this.timers[11] > this.world.frameTime)
            scale += this.growDirection * (this.world.tickCount % 4);
        // A temporary shift toward the body centre. It must be undone at the end of the method,
        // and the loop exits only by finishing, so the restore is reached.
        int shiftX = this.centerOffset * GameScreen2.cosOf(this.targetHeading);
        int shiftY = this.centerOffset * GameScreen2.sinOf(this.targetHeading);
        this.position.x += shiftX;
        this.position.y += shiftY;
        // body circles are drawn in passes: -1 glow, 0 outline, 1 fill, 2 markings
        int bodyPass = (this.flags & 0x10000) != 0 && this.world.loadMode != 6 ? -1 : 0;
        // The glow phase origin resets whenever it is more than 1000 old, keeping the elapsed time
        // that feeds the glow short.
        if (this.timers[10] < this.world.frameTime - 1000L)
            this.timers[10] = this.world.frameTime;
        // palA is the body color. palB switches to variant for pattern 6, and palC uses variant
        // for patterns 0 and 7. Entry 24 is used for lines, and entries 30 and 31 for fills.
        int[] palA = this.world.palettes[this.colorIndex];
        int[] palB = this.world.palettes[(this.pattern == 6) ? this.variant : this.colorIndex];
        int[] palC = this.world.palettes[(this.pattern != 7 && this.pattern != 0) ? this.colorIndex : this.variant];
        int variantLineColor = this.world.palettes[this.variant][24];
        // The marking fill takes entry 30 when variant equals colorIndex, and 31 otherwise.
        int variantFillColor = this.world.palettes[this.variant][(this.variant == this.colorIndex) ? 30 : 31];
        Actor shellPart = null;
        // In a shell only one shelled body part is drawn. When several parts carry a flag 32
        // child, the larger sizePercent wins and ties keep the earlier part; the first remaining
        // one in front, middle, back order is chosen.
        if (inShell) {
            Actor front = this.parts[0];
            Actor middle = this.parts[1];
            Actor back = this.parts[2];
            boolean frontShell = false;
            boolean middleShell = false;
            boolean backShell = false;
            for (int index = 0; index < this.segments.size(); index++) {
                Actor part = (Actor)this.segments.elementAt(index);
                if (part.flags == 32) {
                    if (part.parent == front) {
                        frontShell = true;
                    } else if (part.parent == middle) {
                        middleShell = true;
                    } else if (part.parent == back) {
                        backShell = true;
                    }
                }
            }
            if (frontShell && middleShell) {
                if (middle.sizePercent > front.sizePercent) {
                    frontShell = false;
                } else {
                    middleShell = false;
                }
            }
            if (frontShell && backShell) {
                if (back.sizePercent > front.sizePercent) {
                    frontShell = false;
                } else {
                    backShell = false;
                }
            }
            if (middleShell && backShell) {
                if (back.sizePercent > middle.sizePercent) {
                    middleShell = false;
                } else {
                    backShell = false;
                }
            }
            if (frontShell) {
                shellPart = front;
            } else if (middleShell) {
                shellPart = middle;
            } else if (backShell) {
                shellPart = back;
            }
        }
        Actor2 focus = null;
        // Eyes look at something only with flag 0x200: kind 0 looks at world.nearestPrey, and
        // other kinds look at target.
        if ((this.flags & 0x200) != 0) {
            if (this.kind == 0) {
                focus = this.world.nearestPrey;
            } else {
                focus = this.target;
            }
            if (focus != null) {
                lookAngle = GameScreen2.angleBetween(this.position, focus.position);
            } else {
                eyeReach = 0;
                lookAngle = 0;
            }
        }

        // One loop serves every pass. The first three segments are revisited once per pass, while
        // segments after index 2 are reached only after the last restart, that is, in pass 2.
        for (int n = 0; n < this.segments.size(); n++) {
            Actor piece = (Actor)this.segments.elementAt(n);
            boolean skip = false;
            // In a shell everything is skipped except segments hanging from the chosen shell part
            // with flags 32, 16 or 8. In the glow pass, a skipped segment that carries a shell
            // child is drawn again, so the glow shows around the shelled circle.
            if (inShell && (piece.parent != shellPart || (piece.flags != 32 && piece.flags != 16 && piece.flags != 8))) {
                skip = true;
                if (bodyPass == -1) {
                    for (int otherIndex = 0; otherIndex < this.segments.size(); otherIndex++) {
                        Actor other = (Actor)this.segments.elementAt(otherIndex);
                        if (other.flags == 32 && other.parent == piece)
                            skip = false;
                    }
                }
            }
            int reach;
            int baseX;
            int baseY;
            if (piece.parent != null) {
                // A child's reach starts at the parent's radius, which is sizePercent of scale in
                // fixed point.
                reach = GameScreen2.addRoundingBias((piece.parent.sizePercent * scale << 8) / 100) >> 8;
                // A non-negative offsetReach blends from the larger radius toward the sum of both
                // radii. Ignoring the bias, parent 24 and own 12 with offsetReach 50 give 24 + 12
                // * 50 / 100 = 30; 0 gives the larger radius and 100 makes the circles touch.
                if (piece.offsetReach >= 0) {
                    int ownReach = GameScreen2.addRoundingBias((piece.sizePercent * scale << 8) / 100) >> 8;
                    int max = Math.max(ownReach, reach);
                    reach = max + (ownReach + reach - max) * piece.offsetReach / 100;
                }
                // The base is the parent's world point computed earlier in this same loop, which
                // is why a parent must precede its children; otherwise last frame's value is used.
                baseX = piece.parent.worldX;
                baseY = piece.parent.worldY;
            } else {
                // A root segment uses offsetReach itself as its reach from the shifted position.
                reach = piece.offsetReach;
                baseX = this.position.x;
                baseY = this.position.y;
            }
            // Segment angles are measured from targetHeading, not heading, so the body is drawn
            // facing the direction being turned toward.
            int angle = 0xFF & this.targetHeading + piece.offsetAngle;
            int partFacing = (0xFF & angle + 8) >> 4;
            int offX = reach * GameScreen2.cosOf(angle);
            int offY = reach * GameScreen2.sinOf(angle);
            // worldX and worldY stay in fixed point for the children that read them; anchorX and
            // anchorY are screen pixels for the sprite cases.
            piece.worldX = baseX + offX;
            piece.worldY = baseY + offY;
            piece.anchorX = piece.worldX - cam.x >> 8;
            piece.anchorY = piece.worldY - cam.y >> 8;
            if (!skip) {
                int baseSx = baseX - cam.x >> 8;
                int baseSy = baseY - cam.y >> 8;
                switch (piece.flags) {
                case 1: {
                    int spriteFrame;
                    // A flag 1 part animates only while timers[6] runs and shows frame 0
                    // otherwise.
                    if (this.timers[6] > this.world.frameTime) {
                        spriteFrame = this.world.slot1Sprites[this.colorIndex].frame;
                    } else {
                        spriteFrame = 0;
                    }
                    this.world.slot1Sprites[this.colorIndex].draw(graphics, piece.anchorX, piece.anchorY, spriteFrame, partFacing, 3);
                    break;
                }
                case 2: {
                    int spriteFrame;
                    // A flag 2 part animates while timers[7] runs and rests on its last frame
                    // otherwise.
                    if (this.timers[7] > this.world.frameTime) {
                        spriteFrame = this.world.bugSprites[this.colorIndex].frame;
                    } else {
                        spriteFrame = this.world.bugSprites[this.colorIndex].lastFrame;
                    }
                    this.world.bugSprites[this.colorIndex].draw(graphics, piece.anchorX, piece.anchorY, spriteFrame, partFacing, 3);
                    break;
                }
                case 4:
                    // A flag 4 part plays once nextAction has passed and holds endFrame during the
                    // cooldown.
                    if (this.nextAction < this.world.frameTime) {
                        this.world.bossSprites[this.colorIndex].draw(graphics, piece.anchorX, piece.anchorY, this.world.bossSprites[this.colorIndex].frame, partFacing, 3);
                        break;
                    }
                    this.world.bossSprites[this.colorIndex].draw(graphics, piece.anchorX, piece.anchorY, this.world.bossSprites[this.colorIndex].endFrame, partFacing, 3);
                    break;
                case 8:
                case 128: {
                    Effect partSprite;
                    Effect mirrorSprite;
                    // Flags 8 and 128 draw a sprite plus a mirrored second sprite, and both need a
                    // parent segment.
                    if (piece.flags == 128) {
                        partSprite = this.world.auraSlots[this.colorIndex];
                        mirrorSprite = this.world.auraShadows[this.colorIndex];
                    } else {
                        partSprite = this.world.slot8Sprites[this.colorIndex];
                        mirrorSprite = this.world.slot8bSprites[this.colorIndex];
                    }
                    partSprite.draw(graphics, piece.anchorX, piece.anchorY, partSprite.frame, partFacing, 3);
                    // the opposite part is mirrored across the body axis
                    int mirror = this.targetHeading - angle;
                    // The mirror angle is 2 * targetHeading - angle: heading 0 and angle 40 give
                    // 216, the same reach on the other side.
                    int mirrorAngle = 0xFF & this.targetHeading + mirror;
                    int mirrorX = piece.parent.worldX + reach * GameScreen2.cosOf(mirrorAngle);
                    int mirrorY = piece.parent.worldY + reach * GameScreen2.sinOf(mirrorAngle);
                    mirrorSprite.draw(graphics, mirrorX - cam.x >> 8, mirrorY - cam.y >> 8, mirrorSprite.frame, (0xFF & mirrorAngle + 8) >> 4, 3);
                    break;
                }
                case 16: {
                    // Legs show their last frame unless timers[9] has run out outside a shell, in
                    // which case they show frame 0. They are placed from the parent's screen point
                    // rather than the anchor, and mirrored as for flag 8.
                    int legFrame = this.world.legSprites[this.colorIndex].frameCount - 1;
                    if (this.timers[9] < this.world.frameTime && !inShell)
                        legFrame = 0;
                    int legX = reach * GameScreen2.cosOf(angle) >> 8;
                    int legY = reach * GameScreen2.sinOf(angle) >> 8;
                    this.world.legSprites[this.colorIndex].draw(graphics, baseSx + legX, baseSy + legY, legFrame, partFacing, 3);
                    int mirror = this.targetHeading - angle;
                    int mirrorAngle = 0xFF & this.targetHeading + mirror;
                    int mx = reach * GameScreen2.cosOf(mirrorAngle) >> 8;
                    int my = reach * GameScreen2.sinOf(mirrorAngle) >> 8;
                    this.world.legSprites[this.colorIndex].draw(graphics, baseSx + mx, baseSy + my, legFrame, (0xFF & mirrorAngle + 8) >> 4, 3);
                    break;
                }
                case 32: {
                    int minSize;
                    int spikeCount;
                    Effect shellSprite;
                    Effect spikeSprite;
                    // The shell radius is the parent's radius. A radius of 9 or more selects the
                    // big sprites with 16 spikes drawn from radius 10; a smaller one selects 8
                    // spikes drawn from radius 4. So radius 9 shows the big shell without spikes.
                    int shellSize = ((piece.parent.sizePercent << 8) * scale / 100) >> 8;
                    if (shellSize >= 9) {
                        minSize = 10;
                        spikeCount = 16;
                        shellSprite = this.world.slot32Sprites[this.colorIndex];
                        spikeSprite = this.world.slot32bSprites[this.colorIndex];
                    } else {
                        minSize = 4;
                        spikeCount = 8;
                        shellSprite = this.world.slot32cSprites[this.colorIndex];
                        spikeSprite = this.world.slot32dSprites[this.colorIndex];
                    }
                    // Spike centres sit at the shell edge plus 2, minus half a spike's height.
                    int spikeReach = shellSize + 2 - (spikeSprite.height >> 1);
                    if (shellSize >= minSize) {
                        for (int spike = 0; spike < spikeCount; spike++) {
                            // Spikes alternate sides. With 8 spikes the spreads are 0, 2, 4, 6,
                            // -1, 1, 3, 5, giving offsets 0, 64, 128, 192, -32, 32, 96, 160 from
                            // the segment angle.
                            int spread = spike << 1;
                            if (spike >= spikeCount >> 1)
                                spread -= spikeCount + 1;
                            int spikeAngle = angle + (spread << 8) / spikeCount;
                            spikeSprite.draw(graphics, baseSx + (spikeReach * GameScreen2.cosOf(spikeAngle) >> 8),
                                baseSy + (spikeReach * GameScreen2.sinOf(spikeAngle) >> 8), spikeSprite.frame, (0xFF & spikeAngle + 8) >> 4, 3);
                        }
                    }
                    shellSprite.draw(graphics, baseSx, baseSy, shellSprite.frame, partFacing, 3);
                    break;
                }
                case 64:
                    this.world.rockSprites[this.colorIndex].draw(graphics, piece.anchorX, piece.anchorY, this.world.rockSprites[this.colorIndex].frame, partFacing, 3);
                    break;
                case 256:
                    this.world.fireSprites[this.colorIndex].draw(graphics, piece.anchorX, piece.anchorY, this.world.fireSprites[this.colorIndex].frame, partFacing, 3);
                    // An extra flame sprite for a flag 256 part, 10 pixels along the segment
                    // angle. It appears for kind 0 during slow motion or for kind 18 while
                    // engaged, in both cases only above half of maxSpeed.
                    if (this.kind == 0 && this.world.slowMotionUntil > this.world.frameTime && this.speed > this.maxSpeed >> 1
                            || this.kind == 18 && this.engaged && this.speed > this.maxSpeed >> 1) {
                        int flameX = 10 * GameScreen2.cosOf(angle) >> 8;
                        int flameY = 10 * GameScreen2.sinOf(angle) >> 8;
                        this.world.bonusSprite.draw(graphics, piece.anchorX + flameX, piece.anchorY + flameY, this.world.bonusSprite.frame, partFacing, 3);
                    }
                    break;
                case 512: {
                    // The eye frame is about a third of the parent radius, capped at 6: radius 9
                    // gives 3, and radius 24 gives 8, capped to 6.
                    int eyeFrame = ((((piece.parent.sizePercent << 8) * scale / 100) << 3) / 24) >> 8;
                    if (eyeFrame >= 7)
                        eyeFrame = 6;
                    // Pupil reach grows with the eye frame (0, 1 or 2), but only when there is a
                    // focus.
                    if (focus != null) {
                        switch (eyeFrame) {
                        case 0:
                        case 1:
                            eyeReach = 0;
                            break;
                        case 2:
                        case 3:
                            eyeReach = 1;
                            break;
                        case 4:
                        case 5:
                        case 6:
                            eyeReach = 2;
                            break;
                        default:
                            break;
                        }
                    } else {
                        eyeReach = 0;
                    }
                    this.world.eyeSprite.draw(graphics, piece.anchorX, piece.anchorY, eyeFrame, 0, 3);
                    int eyeX = eyeReach * (GameScreen2.cosOf(lookAngle) + 128) >> 8;
                    int eyeY = eyeReach * (GameScreen2.sinOf(lookAngle) + 128) >> 8;
                    this.world.pupilSprite.draw(graphics, piece.anchorX + eyeX, piece.anchorY + eyeY, 0, 0, 3);
                    // The lid for eye frame f uses eyelidSprites[f - 1], turned a quarter from
                    // targetHeading.
                    if (eyeFrame > 0 && this.blinkFrame != -1) {
                        int lidFacing = this.targetHeading + 64;
                        this.world.eyelidSprites[eyeFrame - 1].draw(graphics, piece.anchorX, piece.anchorY, this.blinkFrame, (lidFacing & 0xFF) >> 4, 3);
                    }
                    break;
                }
                case 1024: {
                    int aimAngle = angle;
                    // The part turns toward world.nearestPrey but keeps the segment angle when the
                    // raw difference is over 32.
                    if (this.world.nearestPrey != null) {
                        aimAngle = GameScreen2.angleBetween(new Point(piece.worldX >> 8, piece.worldY >> 8), this.world.nearestPrey.position);
                        if (Math.abs(aimAngle - angle) > 32)
                            aimAngle = 0xFF & angle;
                    }
                    // The direction is aimAngle >> 4, one of 16 sectors, without the +8 rounding
                    // that partFacing uses.
                    this.world.slot1024Sprites[this.colorIndex].draw(graphics, piece.anchorX, piece.anchorY, this.world.slot1024Sprites[this.colorIndex].frame, aimAngle >> 4, 3);
                    break;
                }
                case 2048:
                    this.world.bulletSprites[this.colorIndex].draw(graphics, piece.anchorX, piece.anchorY, this.world.bulletSprites[this.colorIndex].frame, partFacing, 3);
                    break;
                case 16384: {
                    // Body circle radius in pixels, as sizePercent of scale.
                    int segmentRadius = GameScreen2.addRoundingBias((piece.sizePercent * scale << 8) / 100) >> 8;
                    int centerX = piece.anchorX;
                    int centerY = piece.anchorY;
                    // Outline pass: a palC[24] disc 2 wider than the radius, then palC[30] 1 wider
                    // (at the radius for pattern 7).
                    if (bodyPass == 0) {
                        graphics.setColor(palC[24]);
                        GameScreen2.fillCircle(graphics, centerX, centerY, segmentRadius + 2);
                        graphics.setColor(palC[30]);
                        GameScreen2.fillCircle(graphics, centerX, centerY, segmentRadius + ((this.pattern == 7) ? 0 : 1));
                    } else if (bodyPass == 1) {
                        if (piece.parent != null) {
                            if (this.pattern == 6) {
                                graphics.setColor(variantFillColor);
                                GameScreen2.fillCircle(graphics, centerX, centerY, segmentRadius);
                                graphics.setColor(variantLineColor);
                                GameScreen2.drawCircle(graphics, centerX, centerY, segmentRadius);
                            } else {
                                int inset = (this.pattern == 7) ? -2 : 0;
                                graphics.setColor(palB[31]);
                                GameScreen2.fillCircle(graphics, centerX, centerY, segmentRadius + inset);
                                if (this.pattern == 7) {
                                    graphics.setColor(palB[24]);
                                    GameScreen2.drawCircle(graphics, centerX, centerY, segmentRadius + inset);
                                }
                            }
                        } else {
                            graphics.setColor(palA[31]);
                            GameScreen2.fillCircle(graphics, centerX, centerY, segmentRadius);
                        }
                    } else if (bodyPass == 2) {
                        // Marking pass draws one shape per pattern; values without a case draw
                        // nothing.
                        switch (this.pattern) {
                        case 1: {
                            // A half disc starting at 360 * ((256 - targetHeading) & 255) / 256
                            // degrees: heading 64 gives 270, and heading 0 wraps to 0. A line then
                            // splits the circle along the heading.
                            int arcStart = 360 * (0xFF & 256 - this.targetHeading) >> 8;
                            int diameter = segmentRadius << 1;
                            graphics.setColor(variantFillColor);
                            graphics.fillArc(centerX - segmentRadius, centerY - segmentRadius, diameter, diameter, arcStart, 180);
                            int x1 = segmentRadius * GameScreen2.cosOf(this.targetHeading) >> 8;
                            int y1 = segmentRadius * GameScreen2.sinOf(this.targetHeading) >> 8;
                            int x2 = segmentRadius * GameScreen2.cosOf(this.targetHeading - 128) >> 8;
                            int y2 = segmentRadius * GameScreen2.sinOf(this.targetHeading - 128) >> 8;
                            graphics.setColor(variantLineColor);
                            graphics.drawLine(centerX + x1, centerY + y1, centerX + x2, centerY + y2);
                            break;
                        }
                        case 2: {
                            // Six spots of radius R / 6 at heading + 36, 72, ... 216, plus two at
                            // ±58 half as far in. Below radius 6 only the dividing line is drawn.
                            int spotRadius = segmentRadius / 6;
                            int x1 = segmentRadius * GameScreen2.cosOf(this.targetHeading) >> 8;
                            int y1 = segmentRadius * GameScreen2.sinOf(this.targetHeading) >> 8;
                            int x2 = segmentRadius * GameScreen2.cosOf(this.targetHeading - 128) >> 8;
                            int y2 = segmentRadius * GameScreen2.sinOf(this.targetHeading - 128) >> 8;
                            graphics.setColor(palA[24]);
                            graphics.drawLine(centerX + x1, centerY + y1, centerX + x2, centerY + y2);
                            if (spotRadius >= 1) {
                                int spotReach = segmentRadius - spotRadius;
                                for (int spot = 0; spot < 6; spot++) {
                                    graphics.setColor(variantFillColor);
                                    int spotX = spotReach * GameScreen2.cosOf(this.targetHeading + 36 * (spot + 1)) >> 8;
                                    int spotY = spotReach * GameScreen2.sinOf(this.targetHeading + 36 * (spot + 1)) >> 8;
                                    GameScreen2.fillCircle(graphics, centerX + spotX, centerY + spotY, spotRadius);
                                    graphics.setColor(variantLineColor);
                                    GameScreen2.drawCircle(graphics, centerX + spotX, centerY + spotY, spotRadius);
                                }
                                int innerReach = spotReach >> 1;
                                graphics.setColor(variantFillColor);
                                int ix = innerReach * GameScreen2.cosOf(this.targetHeading + 58) >> 8;
                                int iy = innerReach * GameScreen2.sinOf(this.targetHeading + 58) >> 8;
                                GameScreen2.fillCircle(graphics, centerX + ix, centerY + iy, spotRadius);
                                graphics.setColor(variantLineColor);
                                GameScreen2.drawCircle(graphics, centerX + ix, centerY + iy, spotRadius);
                                graphics.setColor(variantFillColor);
                                ix = innerReach * GameScreen2.cosOf(this.targetHeading - 58) >> 8;
                                iy = innerReach * GameScreen2.sinOf(this.targetHeading - 58) >> 8;
                                GameScreen2.fillCircle(graphics, centerX + ix, centerY + iy, spotRadius);
                                graphics.setColor(variantLineColor);
                                GameScreen2.drawCircle(graphics, centerX + ix, centerY + iy, spotRadius);
                            }
                            break;
                        }
                        case 3:
                        case 4: {
                            // Segment index n turns the spots by a quarter circle each (n << 6).
                            // Up to three spots sit 85 apart, each one pixel smaller, stopping at
                            // radius 1. Example R 12: radii 4, 3, 2 at distance 6.
                            int segmentTurn = n << 6;
                            int spotRadius = segmentRadius / 3;
                            int dotDistance = (spotRadius << 1) - 2;
                            for (int spotIndex = 0; spotIndex < 3 && spotRadius > 1; spotRadius--, spotIndex++) {
                                graphics.setColor(variantFillColor);
                                int dotX = dotDistance * GameScreen2.cosOf(angle + 85 * spotIndex + segmentTurn) >> 8;
                                int dotY = dotDistance * GameScreen2.sinOf(angle + 85 * spotIndex + segmentTurn) >> 8;
                                GameScreen2.fillCircle(graphics, centerX + dotX, centerY + dotY, spotRadius);
                                // Pattern 3 outlines each spot, while pattern 4 draws a
                                // body-colored hole inside it.
                                if (this.pattern == 3) {
                                    graphics.setColor(variantLineColor);
                                    GameScreen2.drawCircle(graphics, centerX + dotX, centerY + dotY, spotRadius);
                                } else {
                                    graphics.setColor(palA[31]);
                                    GameScreen2.fillCircle(graphics, centerX + dotX, centerY + dotY, spotRadius - 1);
                                    graphics.setColor(variantLineColor);
                                    GameScreen2.drawCircle(graphics, centerX + dotX, centerY + dotY, spotRadius - 1);
                                }
                            }
                            break;
                        }
                        case 5:
                        case 9: {
                            // Concentric rings every 3 pixels from R - 1 inward, so R 10 gives 9,
                            // 6 and 3. Pattern 5 alternates variant and body colors, and pattern 9
                            // uses the variant colors for all rings.
                            int ringRadius = segmentRadius - 1;
                            int ring = 0;
                            while (ringRadius > 0) {
                                if (this.pattern != 9 && (ring & 1) != 0) {
                                    graphics.setColor(palA[31]);
                                    GameScreen2.fillCircle(graphics, centerX, centerY, ringRadius);
                                    graphics.setColor(palA[24]);
                                    GameScreen2.drawCircle(graphics, centerX, centerY, ringRadius);
                                } else {
                                    graphics.setColor(variantFillColor);
                                    GameScreen2.fillCircle(graphics, centerX, centerY, ringRadius);
                                    graphics.setColor(variantLineColor);
                                    GameScreen2.drawCircle(graphics, centerX, centerY, ringRadius);
                                }
                                ringRadius -= 3;
                                ring++;
                            }
                            // Pattern 9 adds four lines through the centre at 0, 32, 64 and 96,
                            // each with a body-colored copy one pixel lower.
                            if (this.pattern != 5) {
                                for (int lineAngle = 0; lineAngle < 128; lineAngle += 32) {
                                    int lineStartX = segmentRadius * GameScreen2.cosOf(lineAngle) >> 8;
                                    int lineStartY = segmentRadius * GameScreen2.sinOf(lineAngle) >> 8;
                                    int lineEndX = segmentRadius * GameScreen2.cosOf(lineAngle - 128) >> 8;
                                    int lineEndY = segmentRadius * GameScreen2.sinOf(lineAngle - 128) >> 8;
                                    graphics.setColor(palA[31]);
                                    graphics.drawLine(centerX + lineStartX, centerY + lineStartY + 1, centerX + lineEndX, centerY + lineEndY + 1);
                                    graphics.setColor(palA[24]);
                                    graphics.drawLine(centerX + lineStartX, centerY + lineStartY, centerX + lineEndX, centerY + lineEndY);
                                }
                            }
                            break;
                        }
                        case 8: {
                            // Two dots at right angles to the heading, R / 2 out, with radius R /
                            // 4.
                            int dotReach = segmentRadius >> 1;
                            int dotRadius = segmentRadius >> 2;
                            int dx = dotReach * GameScreen2.cosOf(this.targetHeading - 64) >> 8;
                            int dy = dotReach * GameScreen2.sinOf(this.targetHeading - 64) >> 8;
                            graphics.setColor(variantFillColor);
                            GameScreen2.fillCircle(graphics, centerX + dx, centerY + dy, dotRadius);
                            graphics.setColor(variantLineColor);
                            GameScreen2.drawCircle(graphics, centerX + dx, centerY + dy, dotRadius);
                            dx = dotReach * GameScreen2.cosOf(this.targetHeading + 64) >> 8;
                            dy = dotReach * GameScreen2.sinOf(this.targetHeading + 64) >> 8;
                            graphics.setColor(variantFillColor);
                            GameScreen2.fillCircle(graphics, centerX + dx, centerY + dy, dotRadius);
                            graphics.setColor(variantLineColor);
                            GameScreen2.drawCircle(graphics, centerX + dx, centerY + dy, dotRadius);
                            break;
                        }
                        default:
                            break;
                        }
                    } else if (bodyPass == -1) {
                        // A triangle wave from the time since timers[10]. The phase runs 0 to 511
                        // per 1000 and folds back above 256: 750 gives 384, folded to 128.
                        int glow = (int)(512L * (this.world.frameTime - this.timers[10]) / 1000L) % 512;
                        if (glow > 256)
                            glow = 256 - glow % 256;
                        graphics.setColor(((byte)(255 - glow) << 16) + ((byte)(255 - glow) << 8) + 255);
                        // A glow disc 5 pixels wider than the body, drawn before the outline pass
                        // covers its middle.
                        GameScreen2.fillCircle(graphics, centerX, centerY, segmentRadius + 5);
                    }
                    break;
                }
                case 32768:
                    // Bonus segments remove themselves once bonusUntil has passed; n-- keeps the
                    // loop on the element that moves into this index.
                    if (this.world.bonusUntil < this.world.frameTime) {
                        this.segments.removeElementAt(n--);
                        continue;
                    }
                    // In the last 1000 before expiry the segment is skipped on even ticks, so it
                    // flickers.
                    if (this.world.bonusUntil - this.world.frameTime < 1000L && (this.world.tickCount & 1) == 0)
                        continue;
                    // Drawn only when sceneCode matches the facing sector modulo 4.
                    if (this.world.sceneCode == partFacing % 4) {
                        int shieldX = reach * GameScreen2.cosOf(angle) >> 8;
                        int shieldY = reach * GameScreen2.sinOf(angle) >> 8;
                        this.world.enemySprite.draw(graphics, baseSx + shieldX, baseSy + shieldY, 0, partFacing, 3);
                    }
                    break;
                default:
                    break;
                }
                // after the third segment, restart the loop for the next body pass
                if (n == 2 && bodyPass < 2) {
                    // The restart happens only when the third segment was drawn in this pass, so a
                    // skipped third segment leaves the pass number unchanged.
                    bodyPass++;
                    n = -1;
                }
            }
        }

        // Undoes the centring shift applied at the start.
        this.position.x -= shiftX;
        this.position.y -= shiftY;
    }

    //// UPDATE

    final void updateLayout() {
        // Recomputes centerOffset and radius from the three body parts, using the same scale and
        // reach rules as drawSegments; parts must be set. Without an active shell the body spans
        // front to back, and with one it shrinks to the shelled part.
        int scale = 4 + 20 * this.size / 65;
        Actor front = this.parts[0];
        Actor middle = this.parts[1];
        Actor back = this.parts[2];
        boolean frontShell = false, middleShell = false, backShell = false;
        boolean inShell;
        // The shell choice mirrors drawSegments: among shelled parts the larger sizePercent wins,
        // and ties favour front, then middle.
        if (inShell = this.hasFlag(32)) {
            for (int n = 0; n < this.segments.size(); n++) {
                Actor part = (Actor)this.segments.elementAt(n);
                if (part.flags == 32) {
                    if (part.parent == front) {
                        frontShell = true;
                    } else if (part.parent == middle) {
                        middleShell = true;
                    } else if (part.parent == back) {
                        backShell = true;
                    }
                }
            }
            if (frontShell && middleShell) {
                if (middle.sizePercent > front.sizePercent) {
                    frontShell = false;
                } else {
                    middleShell = false;
                }
            }
            if (frontShell && backShell) {
                if (back.sizePercent > front.sizePercent) {
                    frontShell = false;
                } else {
                    backShell = false;
                }
            }
            if (middleShell && backShell && back.sizePercent <= middle.sizePercent)
                backShell = false;
        }
        // Part radii in pixels: sizePercent 100 at scale 24 gives 24.
        int frontRadius = ((front.sizePercent << 8) * scale / 100) >> 8;
        int middleRadius = ((middle.sizePercent << 8) * scale / 100) >> 8;
        int backRadius = ((back.sizePercent << 8) * scale / 100) >> 8;
        int frontMax = Math.max(frontRadius, middleRadius);
        // Front and back reach from the middle, blended as in drawSegments: radii 12 and 24 with
        // offsetReach 50 give 24 + 12 / 2 = 30.
        int frontReach = frontMax + (frontRadius + middleRadius - frontMax) * front.offsetReach / 100;
        int backMax = Math.max(backRadius, middleRadius);
        int backReach = backMax + (backRadius + middleRadius - backMax) * back.offsetReach / 100;
        // The forward extent of the front and back circles along the facing axis, in fixed point:
        // reach plus own radius, times the cosine of the offset angle.
        int frontEdge = (frontReach + frontRadius) * GameScreen2.cosOf(front.offsetAngle);
        int backEdge = (backReach + backRadius) * GameScreen2.cosOf(back.offsetAngle);
        if (!inShell) {
            // Centres the span: a front edge of 30 and a back edge of -20 pixels give a midpoint
            // of 5, so centerOffset -5 moves the drawn body back by 5.
            this.centerOffset = -((frontEdge + backEdge >> 1) >> 8);
            int length = frontEdge - backEdge >> 8;
            // The radius is half the front-to-back length, computed through fixedSqrt of the
            // squared length.
            this.radius = (GameScreen2.fixedSqrt(length * length) >> 1) >> 8;
            return;
        }
        if (frontShell) {
            // Front part shelled: for a straight-ahead front part, -(reach + r) + r = -reach puts
            // its circle centre on position, and its radius becomes the actor radius.
            this.centerOffset = -(frontEdge >> 8) + frontRadius;
            this.radius = frontRadius;
            return;
        }
        if (backShell) {
            // Back part shelled, by the same rule mirrored behind.
            this.centerOffset = -(backEdge >> 8) - backRadius;
            this.radius = backRadius;
            return;
        }
        // Middle part shelled: the span centring is kept, but the radius shrinks to the middle
        // circle.
        this.centerOffset = -((frontEdge + backEdge >> 1) >> 8);
        this.radius = middleRadius;
    }

    /**
     * Advances one step of dt. It turns and moves, runs blinking, then the per-kind behaviour
     * (skipped while a status timer runs), the kind 5 and 6 cycles, queued steering and turning,
     * kind 0 and 18 upkeep, and the pulse-damage and regeneration timers.
     */
    final void update(int dt) {
        // While timers[3] runs, speed is pinned to 2, the same floor the decay below uses.
        if (this.timers[3] > this.world.frameTime)
            this.speed = 2;
        // Every kind except 14 eases heading one step per update toward targetHeading, the shorter
        // way round.
        if (this.kind != 14) {
            int diff;
            // Heading 10 with target 250: (10 - 250) & 255 = 16 is below 128, so heading steps to
            // 9 and keeps going down through 0.
            if ((diff = 0xFF & this.heading - this.targetHeading) != 0) {
                if (diff < 128) {
                    this.heading--;
                } else {
                    this.heading++;
                }
            }
            this.heading = 0xFF & this.heading;
            // Travel is speed times dt, split by the heading's cosine and sine, with >> 8
            // rescaling the product.
            int travel = this.speed * dt;
            this.velocity.x = GameScreen2.cosOf(this.heading) * travel >> 8;
            this.velocity.y = GameScreen2.sinOf(this.heading) * travel >> 8;
            // The trail shifts before the move, so trail[0] holds the position from before this
            // step.
            if ((this.flags & 0x40) != 0) {
                for (int i = this.trail.length - 1; i > 0; i--) {
                    this.trail[i].x = this.trail[i - 1].x;
                    this.trail[i].y = this.trail[i - 1].y;
                }
                this.trail[0].x = this.position.x;
                this.trail[0].y = this.position.y;
            }
            this.position.x += this.velocity.x;
            this.position.y += this.velocity.y;
            // Speed decays to 238/256 (about 93%) per update with a floor of 2, so 100 becomes 92;
            // keeping speed up needs move() to raise it again.
            this.speed = 238 * this.speed >> 8;
            if (this.speed < 2)
                this.speed = 2;
        } else {
            // The actor takes the Point object at owner.trail[owner.frameIndex] as its position,
            // so that Point is now shared with the owner's trail.
            this.position = this.owner.trail[this.owner.frameIndex];
        }
        // The blink cycle runs only with flag 0x200. From idle state 3 a blink starts when
        // randomInt(75) returns 0. State 1 lowers the lid to frame 2, state 4 holds one update,
        // and state 0 raises it to -1 and returns to idle. States 2 and 5 hold frames 1 and 2 for
        // kind 11's charge.
        if ((this.flags & 0x200) != 0) {
            if (this.blinkState == 3 && this.world.randomInt(75) == 0)
                this.blinkState = 1;
            switch (this.blinkState) {
            case 0:
                if (this.blinkFrame > -1)
                    this.blinkFrame--;
                if (this.blinkFrame == -1)
                    this.blinkState = 3;
                break;
            case 1:
                if (this.blinkFrame < 2)
                    this.blinkFrame++;
                if (this.blinkFrame == 2)
                    this.blinkState = 4;
                break;
            case 2:
                this.blinkFrame = 1;
                break;
            case 4:
                this.blinkState = 0;
                break;
            case 5:
                this.blinkFrame = 2;
                break;
            default:
                break;
            }
        }

        // Every kind except 0 runs behaviour here. threat restarts from size (from 0 for kind 7)
        // and the branches add to it; targeting rules compare threat between actors.
        if (this.kind != 0) {
            this.threat = 0;
            if (this.kind != 7)
                this.threat += this.size;
            // No behaviour runs while any of timers 0, 1, 2, 3 or 5 is active; the else branch
            // further down clears targets and actions instead.
            if (!this.hasActiveTimers()) {
                // subState 1 uses a separate small set of kinds (19 to 24) below.
                if (this.world.subState != 1) {
                    behavior: switch (this.kind) {
                    case 1: {
                        // Kind 1 forgets a target beyond 118 unless the target has an active flag
                        // 2048 or is kind 17.
                        if (this.target != null && this.distance > 118 && !this.target.hasFlag(2048) && this.target.kind != 17)
                            this.target = null;
                        if (this.target != null) {
                            int angle = GameScreen2.angleBetween(this.position, this.target.position);
                            int turn = this.turnRate;
                            // Reaction depends on the target's kind. A same-colored blob is fled
                            // (angle + 128) and kind 14 is approached. Kind 17 doubles the turn
                            // and, when nearly facing it, snaps heading and raises speed to the
                            // average of both speeds. Other kinds are fled unless their flag 2048
                            // is active, which makes the blob rush straight at them at four times
                            // maxSpeed.
                            switch (this.target.kind) {
                            case 1:
                                if (this.colorIndex == this.target.colorIndex)
                                    angle = 0xFF & 128 + angle;
                                break;
                            case 14:
                                break;
                            case 17: {
                                int off = 0xFF & this.targetHeading - angle;
                                turn <<= 1;
                                if (off >= 32 && off <= 224)
                                    break;
                                if (this.speed <= this.target.speed)
                                    this.speed = this.speed + this.target.speed >> 1;
                                this.heading = this.targetHeading;
                                break;
                            }
                            default:
                                if (this.target.hasFlag(2048)) {
                                    this.heading = angle;
                                    this.targetHeading = angle;
                                    this.speed = this.maxSpeed << 2;
                                    break;
                                }
                                angle = 0xFF & 128 + angle;
                                break;
                            }
                            // Turns by at most turn per update. abs tests the raw difference, but
                            // the wrapped value picks the direction: targetHeading 250 and angle 5
                            // give delta 245, wrapped 245 ≥ 128, so targetHeading grows and wraps
                            // past 255 toward 5.
                            int delta = this.targetHeading - angle;
                            this.steering = true;
                            if (Math.abs(delta) <= turn) {
                                this.targetHeading = angle;
                            } else if ((0xFF & delta) < 128) {
                                this.targetHeading -= turn;
                            } else {
                                this.targetHeading += turn;
                            }
                            this.targetHeading = 0xFF & this.targetHeading;
                        }
                        break;
                    }
                    case 2:
                        // Dash: with a target, while steering, not wandering and not already fast,
                        // randomInt(100) returning 0 doubles speed and adds 5 threat. Any
                        // overspeed is clamped back on a later update.
                        if (this.target != null && this.steering && !this.wandering && this.world.randomInt(100) == 0 && this.speed <= this.maxSpeed) {
                            this.speed = this.maxSpeed << 1;
                            this.threat += 5;
                        } else if (this.speed > this.maxSpeed) {
                            this.speed = this.maxSpeed;
                        }
                        // The full mouth animation plays only when a smaller target is within 35;
                        // otherwise frame 2 holds.
                        if (this.target != null && this.size > this.target.size) {
                            if (this.distance < 35) {
                                this.sprite.mode = 3;
                                this.sprite.setAnimation(0, this.sprite.frameCount - 1);
                            } else {
                                this.sprite.mode = 0;
                                this.sprite.setAnimation(2, 2);
                            }
                        } else {
                            this.sprite.mode = 0;
                            this.sprite.setAnimation(2, 2);
                        }
                        // The animation steps every 150 of frameTime, using sprite.lastTime as its
                        // clock.
                        if (this.world.frameTime - this.sprite.lastTime > 150L) {
                            this.sprite.advance();
                            this.sprite.lastTime = this.world.frameTime;
                        }
                        this.turnToTarget();
                        break;
                    case 3:
                        // Kind 3 forgets targets beyond 118 and plays its sprite only while moving
                        // above the speed floor.
                        if (this.target != null && this.distance > 118)
                            this.target = null;
                        if (this.speed > 2) {
                            this.sprite.setAnimation(0, this.sprite.frameCount - 1);
                        } else {
                            this.sprite.setAnimation(0, 0);
                        }
                        this.sprite.update(this.world.frameTime);
                        // Puffs come while steering or engaged. mode counts 0 to 3 with a shadow
                        // puff placed within 10 pixels of centre every 500; the post-increment
                        // check on 4 then ends the run with a 3000 pause, so each run emits four
                        // puffs.
                        if (this.nextAction < this.world.frameTime && (this.steering || this.engaged)) {
                            if (this.mode++ == 4) {
                                this.nextAction = this.world.frameTime + 3000L;
                                this.mode = 0;
                                this.engaged = false;
                            } else {
                                int puffX = (this.position.x >> 8) + (this.world.randomInt(20) - 10);
                                int puffY = (this.position.y >> 8) + (this.world.randomInt(20) - 10);
                                this.bodySprite = new Effect(this.world.shadowFrame);
                                this.bodySprite.position = new Point(puffX, puffY);
                                this.bodySprite.duration = 150;
                                this.bodySprite.lastTime = this.world.frameTime;
                                // Puffs go to the current screen's pending list, and bodySprite is
                                // replaced by each new puff.
                                this.world.currentScreen.pending.addElement(this.bodySprite);
                                this.nextAction = this.world.frameTime + 500L;
                                this.engaged = true;
                            }
                        }
                        // Kind 3 also slows to 250/256 every update, on top of the general decay.
                        this.decelerate();
                        break;
                    case 4:
                        if (this.target != null) {
                            // Kind 4 reacts only to a target within 130 that lies within 32 of
                            // targetHeading; otherwise it drops the target.
                            if (this.distance <= 130) {
                                this.steering = true;
                                int angle = GameScreen2.angleBetween(this.position, this.target.position);
                                int delta = this.targetHeading - angle;
                                if ((0xFF & delta) < 32 || (0xFF & delta) > 224) {
                                    this.wandering = false;
                                    // A target larger than the base size starts the swell and
                                    // triples maxSpeed. Once engaged, a smaller, weaker target is
                                    // chased, and a bigger or more threatening one is fled.
                                    if (this.target.size > this.stats[3] && !this.engaged) {
                                        this.engaged = true;
                                        this.maxSpeed = this.stats[0] * 3;
                                    } else if (this.size > this.target.size && this.engaged && this.threat > this.target.threat) {
                                        if (Math.abs(delta) <= this.turnRate) {
                                            this.targetHeading = angle;
                                        } else if ((0xFF & delta) < 128) {
                                            this.targetHeading -= this.turnRate;
                                        } else {
                                            this.targetHeading += this.turnRate;
                                        }
                                        this.targetHeading = 0xFF & this.targetHeading;
                                    } else if (this.target.size > this.size && this.engaged || this.target.threat > this.threat) {
                                        int away = 0xFF & 128 + angle;
                                        int awayDelta;
                                        if (Math.abs(awayDelta = this.targetHeading - away) <= this.turnRate) {
                                            this.targetHeading = away;
                                        } else if ((0xFF & awayDelta) < 128) {
                                            this.targetHeading -= this.turnRate;
                                        } else {
                                            this.targetHeading += this.turnRate;
                                        }
                                        this.targetHeading = 0xFF & this.targetHeading;
                                    }
                                } else {
                                    this.target = null;
                                }
                            } else {
                                this.target = null;
                            }
                            // At full size 65 with no target, or one below base size, the swell
                            // ends and maxSpeed returns to base.
                            if ((this.target == null || this.target.size < this.stats[3]) && this.size == 65) {
                                this.engaged = false;
                                this.maxSpeed = this.stats[0];
                            }
                        }
                        // An idle kind 4 sets a wander goal at targetHeading plus randomInt(64),
                        // at most once per 1000.
                        if (!this.engaged && !this.wandering && this.nextAction < this.world.frameTime) {
                            this.wanderHeading = 0xFF & this.targetHeading + this.world.randomInt(64);
                            this.wandering = true;
                            this.nextAction = this.world.frameTime + 1000L;
                        }
                        // Swelling grows size by 2 per update up to 65, and shrinking returns by 2
                        // to stats[3], with radius staying size / 4. From 33 it takes 16 updates
                        // to reach 65.
                        if (this.engaged && this.size < 65) {
                            this.size = Math.min(65, this.size + 2);
                            this.radius = this.size >> 2;
                            break;
                        }
                        if (!this.engaged && this.size > this.stats[3]) {
                            this.size -= 2;
                            this.radius = this.size >> 2;
                        }
                        break;
                    case 5:
                        // Kind 5 reports a fixed threat of 100 instead of its size.
                        this.threat = 100;
                        this.turnToTarget();
                        break;
                    case 6:
                        // Kind 6 adds 10 threat in mode 1 and subtracts 20 in mode 0.
                        if (this.mode == 1) {
                            this.threat += 10;
                        } else if (this.mode == 0) {
                            this.threat -= 20;
                        }
                        this.turnToTarget();
                        break;
                    case 7:
                        // Kind 7 steps its frames every 150 and turns the child ring by one step
                        // per update.
                        if (this.world.frameTime - this.frames.lastTime > 150L) {
                            this.frames.advance();
                            this.frames.lastTime = this.world.frameTime;
                        }
                        // An inactive kind 7 with a negative frameIndex is removed without
                        // bursting.
                        if (this.frameIndex < 0 && !this.active)
                            this.removed = true;
                        this.mode = 0xFF & this.mode + 1;
                        // Burst: once engaged and past nextAction, every child moves to this
                        // position with a collapsed trail and joins world.sprites. Kind 1 children
                        // are counted through addSpawnCount, and this actor is removed.
                        if (this.engaged && this.world.frameTime > this.nextAction) {
                            int blobs = 0;
                            while (this.children.size() > 0) {
                                Actor2 child = (Actor2)this.children.firstElement();
                                this.children.removeElementAt(0);
                                child.position.x = this.position.x;
                                child.position.y = this.position.y;
                                if (child.kind == 1)
                                    blobs++;
                                for (int i = 0; i < child.trail.length; i++) {
                                    child.trail[i].x = child.position.x;
                                    child.trail[i].y = child.position.y;
                                }
                                this.world.sprites.addElement(child);
                            }
                            this.world.addSpawnCount(blobs);
                            this.removed = true;
                        }
                        break;
                    case 8:
                        // Kind 8 volley: only when engaged with a target nearly ahead (raw
                        // difference under 32 or above 224). Each check adds 10 threat, shots
                        // leave every 2000, and the fifth check ends the volley with a 6000
                        // cooldown, so each volley fires four shots.
                        if (this.nextAction < this.world.frameTime && this.engaged && this.target != null) {
                            int angle = GameScreen2.angleBetween(this.position, this.target.position);
                            int off;
                            if ((off = Math.abs(this.targetHeading - angle)) >= 32 && off <= 224)
                                break;
                            this.threat += 10;
                            if (this.mode++ == 4) {
                                this.nextAction = this.world.frameTime + 6000L;
                                this.mode = 0;
                                this.engaged = false;
                                break;
                            }
                            // A type 19 shot aimed at the target and owned by this actor, so the
                            // shot's onCollide can skip its owner; it is passed to
                            // world.updateSprite at once.
                            Actor2 shot = new Actor2(this.world, 19, this.position.x >> 8, this.position.y >> 8);
                            shot.heading = GameScreen2.angleBetween(this.position, this.target.position);
                            shot.targetHeading = shot.heading;
                            shot.speed = shot.maxSpeed;
                            shot.target = this.target;
                            shot.owner = this;
                            this.world.sprites.addElement(shot);
                            this.world.updateSprite(shot);
                            this.nextAction = this.world.frameTime + 2000L;
                            this.engaged = true;
                        }
                        break;
                    case 9:
                        // A kind 9 shot flies on and removes itself when it loses its target or is
                        // more than 110 from it.
                        if (this.target != null && this.distance > 110)
                            this.target = null;
                        if (this.target == null)
                            this.removed = true;
                        this.steering = true;
                        break;
                    case 11:
                        // Kind 11 keeps a non-player target up to 120 away when stronger (bigger
                        // and more threatening), and only up to 80 otherwise.
                        if (this.target != null && this.target.kind != 0) {
                            if (this.size > this.target.size && this.threat > this.target.threat) {
                                if (this.distance > 120)
                                    this.target = null;
                            } else if (this.distance > 80) {
                                this.target = null;
                            }
                        }
                        if (this.target != null) {
                            int angle = GameScreen2.angleBetween(this.position, this.target.position);
                            int delta;
                            // Charge sequence when stronger: step 4 (set by considerTarget) turns
                            // until within 16 of the target, step 5 locks heading for 1500, and
                            // step 6 waits 1000. Then, if on screen (176 by 220 pixels from the
                            // camera), step 2 charges at double speed for 2000 with sound 13.
                            if (this.size > this.target.size && this.threat > this.target.threat) {
                                delta = this.targetHeading - angle & 0xFF;
                                if (this.step == 4 && (delta < 16 || delta > 240)) {
                                    this.step = 5;
                                    this.nextAction = this.world.frameTime + 1500L;
                                } else if (this.step == 5 && this.nextAction < this.world.frameTime) {
                                    this.step = 6;
                                    this.nextAction = this.world.frameTime + 1000L;
                                } else if (this.step == 6 && this.nextAction < this.world.frameTime && this.active) {
                                    int viewX = this.position.x - this.world.camera.x >> 8;
                                    int viewY = this.position.y - this.world.camera.y >> 8;
                                    if (viewX >= 0 && viewX < 176 && viewY >= 0 && viewY < 220) {
                                        this.step = 2;
                                        this.nextAction = this.world.frameTime + 2000L;
                                        this.speed = this.maxSpeed << 1;
                                        this.sound.queueSound(13, false);
                                    }
                                }
                            } else {
                                // When weaker, the sequence is dropped and it turns away, slowing
                                // to half speed once nextAction has passed.
                                this.step = 0;
                                angle = 0xFF & 128 + angle;
                                delta = this.targetHeading - angle;
                                if (this.nextAction < this.world.frameTime)
                                    this.speed = this.maxSpeed >> 1;
                            }
                            // At the end of a charge, speed drops to the floor and step returns to
                            // 0.
                            if (this.step == 2) {
                                if (this.nextAction > this.world.frameTime) {
                                    this.steering = true;
                                } else {
                                    this.step = 0;
                                    this.speed = 2;
                                }
                            }
                            // Steps 5, 6 and 2 do not turn here, but step 5 snaps to the target
                            // angle each update. Steps 0 and 4 turn by turnRate and snap heading,
                            // and in step 0 they match a smaller target's speed.
                            if (this.step != 0 && this.step != 4) {
                                if (this.step == 5) {
                                    this.targetHeading = angle;
                                    this.heading = angle;
                                }
                            } else {
                                if (Math.abs(delta) <= this.turnRate) {
                                    this.targetHeading = angle;
                                } else if ((0xFF & delta) < 128) {
                                    this.targetHeading -= this.turnRate;
                                } else {
                                    this.targetHeading += this.turnRate;
                                }
                                this.targetHeading = 0xFF & this.targetHeading;
                                this.heading = this.targetHeading;
                                if (this.step == 0 && this.target.size < this.size)
                                    this.speed = this.target.speed;
                            }
                        } else {
                            this.step = 0;
                        }
                        // Eyelids follow the sequence: lid frame 1 in step 5, frame 2 in step 6,
                        // and opening (state 0) otherwise.
                        if (this.step == 5) {
                            this.blinkState = 2;
                        } else if (this.step == 6) {
                            this.blinkState = 5;
                        } else {
                            this.blinkState = 0;
                        }
                        if (this.world.frameTime - this.sprite.lastTime > 150L) {
                            this.sprite.advance();
                            this.sprite.lastTime = this.world.frameTime;
                        }
                        break;
                    case 12:
                        // An unowned pickup (phase 0) is collected when the player's centre is
                        // within player size + 10 pixels of it.
                        if (this.owner == null && this.phase == 0) {
                            int pickupRange = this.world.player.size + 10;
                            int dx = this.position.x - this.world.player.position.x >> 8;
                            int dy = this.position.y - this.world.player.position.y >> 8;
                            if (dx * dx + dy * dy < pickupRange * pickupRange) {
                                // The label font depends on the pickup type: 24 green, 26 blue, 25
                                // red.
                                BitmapFont style;
                                if (this.type == 24) {
                                    style = this.world.greenFont;
                                } else if (this.type == 26) {
                                    style = this.world.blueFont;
                                } else if (this.type == 25) {
                                    style = this.world.redFont;
                                } else {
                                    style = this.world.yellowFont;
                                }
                                int slot = this.type - 24;
                                // On collection the player becomes owner, frameIndex stores the
                                // orbit angle from the player, and the count for this type rises.
                                // A label then slides toward a point 40 pixels from the player at
                                // angle 192.
                                this.owner = this.world.player;
                                this.frameIndex = GameScreen2.angleBetween(this.owner.position, this.position);
                                this.nextAction = this.world.frameTime + 50L;
                                this.world.powerupCounts[slot]++;
                                this.sound.queueSound(9, false);
                                Point labelPosition = this.position.copy();
                                int offsetX = 40 * GameScreen2.cosOf(192);
                                int offsetY = 40 * GameScreen2.sinOf(192);
                                labelPosition.slideTo(this.owner.position.x + offsetX >> 8, this.owner.position.y + offsetY >> 8, 25);
                                this.world.queueMessage(2, this.world.strings[131 + slot], labelPosition, style);
                                // The type 25 speed bonus is 15% plus 15% per held copy, +2 with
                                // the player's flag 0x40. One copy gives 30%: maxSpeed = (256 +
                                // 76) * base >> 8, i.e. 332/256 of base, the same factor boosts
                                // use elsewhere.
                                if (this.type == 25) {
                                    int bonus = 15 + 15 * this.world.powerupCounts[slot];
                                    if ((this.owner.flags & 0x40) != 0)
                                        bonus += 2;
                                    this.owner.maxSpeed = (256 + (bonus << 8) / 100) * this.owner.stats[0] >> 8;
                                } else if (this.type == 24) {
                                    // Type 24 gives the player flag 0x10000, which draws the glow
                                    // pass and blocks subState 1 damage.
                                    this.owner.flags |= 0x10000;
                                }
                                this.world.settings.logEvent(3, 1, this.type);
                            }
                            this.steering = false;
                            break;
                        }
                        // engaged, set from takeDamage, launches the pickup outward along its
                        // orbit angle, lowers the count and undoes its effect. Type 25 resets
                        // maxSpeed (to 332/256 of base with flag 0x40), and type 24 clears 0x10000
                        // only when none remain.
                        if (this.engaged) {
                            this.heading = this.frameIndex;
                            this.targetHeading = this.frameIndex;
                            this.phase = 11;
                            this.engaged = false;
                            this.world.powerupCounts[this.type - 24]--;
                            if (this.type == 25) {
                                if ((this.owner.flags & 0x40) != 0) {
                                    this.owner.maxSpeed = 332 * this.owner.stats[0] >> 8;
                                } else {
                                    this.owner.maxSpeed = this.owner.stats[0];
                                }
                            } else if (this.type == 24 && this.world.powerupCounts[this.type - 24] == 0) {
                                this.owner.flags &= ~0x10000;
                            }
                            this.owner = null;
                        }
                        // Orbits 4 steps per update at player size + 10, with nextAction kept 50
                        // ahead.
                        if (this.owner != null) {
                            // orbit the owner
                            this.frameIndex = 0xFF & this.frameIndex + 4;
                            this.nextAction = this.world.frameTime + 50L;
                            this.position.x = this.owner.position.x + (this.owner.size + 10) * GameScreen2.cosOf(this.frameIndex);
                            this.position.y = this.owner.position.y + (this.owner.size + 10) * GameScreen2.sinOf(this.frameIndex);
                        }
                        // A launched pickup (phase 11) flies at maxSpeed and is removed once
                        // inactive.
                        if (this.phase >= 10) {
                            this.steering = true;
                            this.speed = this.maxSpeed;
                            if (!this.active)
                                this.removed = true;
                        }
                        break;
                    case 13:
                        // Kind 13 always steers. Without a target it starts wandering when
                        // randomInt((frameIndex + 1) * 9) returns 0, and it regrows a missing
                        // companion while frameIndex is positive, otherwise losing flag 0x2000.
                        this.steering = true;
                        if (this.target == null) {
                            if (!this.wandering && this.world.randomInt((this.frameIndex + 1) * 9) == 0) {
                                this.wandering = true;
                                this.wanderHeading = this.world.randomInt(256);
                            }
                            if (this.companion == null) {
                                if (this.frameIndex > 0) {
                                    Actor2 tail = new Actor2(this.world, 28, 0, 0);
                                    tail.owner = this;
                                    this.world.sprites.addElement(tail);
                                    this.companion = tail;
                                } else {
                                    this.flags &= ~0x2000;
                                }
                            }
                        } else {
                            int angle = GameScreen2.angleBetween(this.position, this.target.position);
                            // Engaged for 6000: it stops while the target lies 32 or more off its
                            // heading, and otherwise animates and gains 2 speed per update. After
                            // the time, if more than 40 away, it disengages for 3000.
                            if (this.engaged) {
                                if (this.nextAction > this.world.frameTime) {
                                    int off;
                                    if ((off = 0xFF & Math.abs(this.targetHeading - angle)) >= 32 && off <= 224) {
                                        this.speed = 2;
                                        this.sprite.mode = 1;
                                        this.sprite.setAnimation(0, 0);
                                    } else {
                                        this.sprite.mode = 2;
                                        this.sprite.setAnimation(0, this.sprite.frameCount - 1);
                                        this.speed += 2;
                                    }
                                } else if (this.distance > 40) {
                                    this.speed = 2;
                                    this.engaged = false;
                                    this.nextAction = this.world.frameTime + 3000L;
                                }
                            } else {
                                // Not engaged: an inactive one wakes when its companion is active.
                                // During the cooldown an active one flees and speeds up, then it
                                // engages again.
                                if (!this.active && this.companion != null && this.companion.active)
                                    this.active = true;
                                if (this.nextAction > this.world.frameTime) {
                                    if (this.active) {
                                        angle = 0xFF & 128 + angle;
                                        this.speed += 2;
                                        if (this.companion == null) {
                                            if (this.frameIndex > 0) {
                                                Actor2 tail = new Actor2(this.world, 28, 0, 0);
                                                tail.owner = this;
                                                this.world.sprites.addElement(tail);
                                                this.companion = tail;
                                            } else {
                                                this.flags &= ~0x2000;
                                            }
                                        }
                                    }
                                } else {
                                    this.engaged = true;
                                    this.nextAction = this.world.frameTime + 6000L;
                                }
                            }
                            // Turns by turnRate and snaps heading, so kind 13 has no heading lag.
                            int delta;
                            if (Math.abs(delta = this.targetHeading - angle) <= this.turnRate) {
                                this.targetHeading = angle;
                            } else if ((0xFF & delta) < 128) {
                                this.targetHeading -= this.turnRate;
                            } else {
                                this.targetHeading += this.turnRate;
                            }
                            this.heading = this.targetHeading;
                        }
                        this.sprite.update(this.world.frameTime);
                        break;
                    case 15:
                        // Kind 15 toggles its spikes (flag 0x10) every 2000; the spikes drive its
                        // ring drawing and its contact damage.
                        if (this.nextAction < this.world.frameTime) {
                            if ((this.flags & 0x10) != 0) {
                                this.flags &= ~0x10;
                            } else {
                                this.flags |= 0x10;
                            }
                            this.nextAction = this.world.frameTime + 2000L;
                        }
                        this.turnToTarget();
                        break;
                    case 16:
                        // Kind 16 reports a large threat, so it outranks ordinary sizes in threat
                        // comparisons.
                        this.threat += 1000;
                        this.steering = true;
                        break;
                    case 17:
                        if (this.target != null) {
                            // Kind 17 turns away from its target and adds 30 threat.
                            int away = 0xFF & 128 + GameScreen2.angleBetween(this.position, this.target.position);
                            int delta;
                            if (Math.abs(delta = this.targetHeading - away) <= this.turnRate) {
                                this.targetHeading = away;
                            } else if ((0xFF & delta) < 128) {
                                this.targetHeading -= this.turnRate;
                            } else {
                                this.targetHeading += this.turnRate;
                            }
                            this.targetHeading = 0xFF & this.targetHeading;
                            this.heading = this.targetHeading;
                        }
                        this.steering = true;
                        if (this.world.frameTime - this.sprite.lastTime > 150L) {
                            this.sprite.advance();
                            this.sprite.lastTime = this.world.frameTime;
                        }
                        this.threat += 30;
                        break;
                    case 18: {
                        int angle = 0;
                        // Kind 18 gives up a non-rival target that is faster than both its current
                        // speed and its maxSpeed. With flag 0x200 it also avoids kind 15 with
                        // spikes out and an engaged kind 6 in mode 1.
                        if (this.target != null && this.target.kind != 18 && this.target.speed > this.speed && this.target.speed > this.maxSpeed)
                            this.target = null;
                        if ((this.flags & 0x200) != 0 && this.target != null && (this.target.kind == 15 && (this.target.flags & 0x10) != 0
                                || this.target.kind == 6 && this.target.engaged && this.target.mode == 1))
                            this.target = null;
                        if (this.target != null)
                            angle = GameScreen2.angleBetween(this.position, this.target.position);
                        // Abilities are tried only after nextAction, when randomInt(60) returns 0,
                        // in the order flag 4 lightning, flag 0x100 boost, flag 0x20 shell.
                        if (this.nextAction < this.world.frameTime && this.world.randomInt(60) == 0) {
                            if ((this.flags & 4) != 0) {
                                if (this.world.clock < this.world.frameTime && this.target != null && this.distance <= 100) {
                                    // chain lightning: jump from prey to prey, shrinking in range and doubling in damage
                                    Actor2 from = this;
                                    int reach = 100;
                                    int damage = 2;
                                    this.world.events.removeAllElements();
                                    int preyType;
                                    // The type passed to findNearestSprite is 34 for type 36 and
                                    // 36 otherwise.
                                    if (this.type == 36) {
                                        preyType = 34;
                                    } else {
                                        preyType = 36;
                                    }
                                    Actor2 hit;
                                    // Example: the first hit is within 100 for 2 damage, the
                                    // second within 95 for 4, the third within 90 for 8. Each hit
                                    // also gets status 1 for 3000, and the chain ends when
                                    // findNearestSprite returns null or reach runs out.
                                    while ((hit = this.world.findNearestSprite(from, reach * reach, preyType)) != null) {
                                        this.world.events.addElement(hit.position);
                                        hit.applyStatus(1, 3000);
                                        hit.takeDamage(damage);
                                        from = hit;
                                        reach -= 5;
                                        damage <<= 1;
                                        if (reach <= 0)
                                            break;
                                    }
                                    // world.events ends up as the chain path with this actor's
                                    // position first. world.clock blocks any lightning for 1000,
                                    // and the ability cools down for 10000 with speed dropped to
                                    // the floor.
                                    if (this.world.events.size() > 0) {
                                        this.engaged = true;
                                        this.nextAction = this.world.frameTime + 10000L;
                                        this.world.events.insertElementAt(this.position, 0);
                                        this.world.clock = this.world.frameTime + 1000L;
                                        this.world.bossSprites[this.colorIndex].mode = 0;
                                        this.world.bossSprites[this.colorIndex].setAnimation(0, 0);
                                        this.nextAction = this.world.frameTime + 10000L;
                                        this.speed = 2;
                                        if (this.active)
                                            this.sound.queueSound(16, false);
                                    }
                                    // The lightning overlay animation restarts whether or not
                                    // anything was hit.
                                    this.world.buttonCancel.frame = 0;
                                    this.world.buttonCancel.setAnimation(0, this.world.buttonCancel.lastFrame);
                                }
                            } else if ((this.flags & 0x100) != 0) {
                                // Boost: engaged for 10000 at twice base maxSpeed; update ends it
                                // after 6000.
                                this.engaged = true;
                                this.nextAction = this.world.frameTime + 10000L;
                                this.maxSpeed = this.stats[0] << 1;
                            } else if ((this.flags & 0x20) != 0 && this.target != null && this.target.kind == 18 && this.target.step == 3
                                    && this.target.health > this.health && this.distance < 80) {
                                this.engaged = true;
                                this.nextAction = this.world.frameTime + 10000L;
                                this.energy >>= 1;
                                this.step = 0;
                                this.updateLayout();
                                this.timers[7] = 0L;
                                this.timers[6] = 0L;
                            }
                        }
                        // Step 0 chooses what to do, step 2 retreats until nextAction, and step 3
                        // attacks; the fight code after this switch runs for steps 2 and 3.
                        switch (this.step) {
                        case 0:
                            if (this.target != null) {
                                // Against a rival, once the cooldown has passed: flag 0x800
                                // retreats (step 2 for 10000) when the rival has over twice the
                                // health or own health is below a quarter; otherwise it attacks
                                // (step 3), restarting attackPower at 4. Before the cooldown ends,
                                // it attacks unless shelled.
                                if (this.target.kind == 18) {
                                    if (this.nextAction < this.world.frameTime) {
                                        if (this.hasFlag(256)) {
                                            this.maxSpeed = 332 * this.stats[0] >> 8;
                                            this.speed = Math.min(this.speed, this.maxSpeed);
                                        }
                                        this.engaged = false;
                                        if ((this.flags & 0x800) != 0 && (this.target.health > this.health << 1 || this.health < this.maxHealth >> 2)) {
                                            this.engaged = true;
                                            this.nextAction = this.world.frameTime + 10000L;
                                            this.step = 2;
                                        }
                                        if (!this.engaged) {
                                            this.step = 3;
                                            this.attackPower = 4;
                                        }
                                        break behavior;
                                    }
                                    if (!this.hasFlag(32)) {
                                        this.step = 3;
                                        this.attackPower = 4;
                                    }
                                    break behavior;
                                }
                                // Non-rival targets: chase smaller ones, flee bigger ones, ignore
                                // equal size. It stops moving and only turns while the wanted
                                // direction lies 64 to 192 away.
                                if (this.target.size != this.size) {
                                    if (this.target.size > this.size)
                                        angle = 0xFF & 128 + angle;
                                    int delta = this.targetHeading - angle;
                                    if ((0xFF & delta) >= 64 && (0xFF & delta) <= 192) {
                                        this.steering = false;
                                    } else {
                                        this.steering = true;
                                    }
                                    if (Math.abs(delta) <= this.turnRate) {
                                        this.targetHeading = angle;
                                    } else if ((0xFF & delta) < 128) {
                                        this.targetHeading -= this.turnRate;
                                    } else {
                                        this.targetHeading += this.turnRate;
                                    }
                                    this.heading = 0xFF & this.targetHeading;
                                }
                                break behavior;
                            }
                            // With no target it starts wandering when randomInt(100) returns 0.
                            if (!this.wandering && this.world.randomInt(100) == 0) {
                                this.wandering = true;
                                this.wanderHeading = this.world.randomInt(256);
                            }
                            this.steering = true;
                            break behavior;
                        case 2:
                            if (this.nextAction < this.world.frameTime)
                                this.step = 0;
                            break;
                        case 3:
                            break;
                        default:
                            break behavior;
                        }
                        // The fight code runs only for rival or kind 17 targets; anything else
                        // falls to step 0 at the end.
                        if (this.target != null && (this.target.kind == 18 || this.target.kind == 17)) {
                            // Retreating flees and ends an active boost.
                            if (this.step == 2) {
                                angle = 0xFF & 128 + angle;
                                if (this.hasFlag(256)) {
                                    this.engaged = false;
                                    this.maxSpeed = 332 * this.stats[0] >> 8;
                                    this.speed = Math.min(this.speed, this.maxSpeed);
                                }
                            } else {
                                // Each update, randomInt(3) returning 0 raises attackPower; past
                                // 20 the attack is abandoned and the target dropped.
                                if (this.world.randomInt(3) == 0 && ++this.attackPower > 20) {
                                    this.step = 0;
                                    this.target = null;
                                }
                                if (!this.hasFlag(32)) {
                                    // The flag 1 and flag 2 abilities start 1500 timers at random
                                    // when not shelled; flag 1 also waits for the rival's status 5
                                    // to run out.
                                    if ((this.flags & 1) != 0 && this.timers[6] < this.world.frameTime && this.target != null
                                            && this.target.timers[5] < this.world.frameTime && this.world.randomInt(80) == 0) {
                                        this.timers[6] = this.world.frameTime + 1500L;
                                    } else if ((this.flags & 2) != 0 && this.timers[7] < this.world.frameTime && this.world.randomInt(60) == 0) {
                                        this.timers[7] = this.world.frameTime + 1500L;
                                    }
                                }
                            }
                            // A retreat with flag 2048 active stops steering.
                            if (this.step == 2 && this.hasFlag(2048)) {
                                this.steering = false;
                                break;
                            }
                            if (!this.hasFlag(32)) {
                                int delta = this.targetHeading - angle;
                                // Same turn rule as elsewhere; with flag 0x200, an attacker also
                                // stops moving toward a shelled rival.
                                if ((0xFF & delta) >= 64 && (0xFF & delta) <= 192
                                        || (this.flags & 0x200) != 0 && this.step == 3 && this.target.hasFlag(32)) {
                                    this.steering = false;
                                } else {
                                    this.steering = true;
                                }
                                if (Math.abs(delta) <= this.turnRate) {
                                    this.targetHeading = angle;
                                } else if ((0xFF & delta) < 128) {
                                    this.targetHeading -= this.turnRate;
                                } else {
                                    this.targetHeading += this.turnRate;
                                }
                                this.heading = 0xFF & this.targetHeading;
                            }
                            break;
                        }
                        // Any other combination leaves step at 0.
                        this.step = 0;
                        break;
                    }
                    case 25:
                        // Kind 25 acts only for type 52.
                        if (this.type == 52)
                            this.turnToTarget();
                        break;
                    default:
                        this.turnToTarget();
                        break;
                    }
                } else {
                    switch (this.kind) {
                    // Kinds 19 and 20 move every update; kind 20 also turns by turnRate each time,
                    // so it circles.
                    case 19:
                        this.steering = true;
                        break;
                    case 20:
                        this.steering = true;
                        this.targetHeading += this.turnRate;
                        this.targetHeading = 0xFF & this.targetHeading;
                        break;
                    case 22:
                        // Kind 22 fires once per engagement: the first pass fires with mode 0, and
                        // the next sees mode 1 and switches to step 2, which considerTarget turns
                        // into fleeing.
                        if (this.step != 2) {
                            if (this.nextAction < this.world.frameTime && this.engaged && this.active && this.target != null) {
                                int angle = GameScreen2.angleBetween(this.position, this.target.position);
                                int off;
                                if ((off = Math.abs(this.targetHeading - angle)) >= 32 && off <= 224)
                                    break;
                                if (this.mode++ > 0) {
                                    this.step = 2;
                                    this.engaged = false;
                                    break;
                                }
                                Actor2 shot = new Actor2(this.world, 19, this.position.x >> 8, this.position.y >> 8);
                                shot.heading = GameScreen2.angleBetween(this.position, this.target.position);
                                shot.targetHeading = shot.heading;
                                shot.speed = shot.maxSpeed;
                                shot.target = this.target;
                                shot.owner = this;
                                this.world.sprites.addElement(shot);
                                this.nextAction = this.world.frameTime + 2000L;
                                this.engaged = true;
                                break;
                            }
                            // Re-arms 2000 later when idle.
                            if (!this.engaged && this.nextAction < this.world.frameTime) {
                                this.engaged = true;
                                this.nextAction = this.world.frameTime + 2000L;
                            }
                        }
                        break;
                    case 23:
                        // Kind 23 advances both animations on every update, without a time check.
                        this.stateFrames.advance();
                        this.sprite.advance();
                        break;
                    case 24:
                        if (this.engaged) {
                            this.frames.advance();
                            break;
                        }
                        this.bodySprite.update(this.world.frameTime);
                        if (this.bodySprite.frame == 0)
                            this.engaged = true;
                        break;
                    default:
                        this.turnToTarget();
                        break;
                    }
                }
            } else {
                // While a status timer runs, behaviour is reset: the target is cleared, the action
                // stopped, and step cleared unless the actor is stunned (1).
                this.threat -= 10;
                this.target = null;
                this.engaged = false;
                this.nextAction = 0L;
                this.mode = 0;
                if (this.step != 1)
                    this.step = 0;
            }

            // Kinds 5 and 6 run a phase clock from nextAction: frameIndex = 256 * elapsed / period
            // mod 256. A drop below the last value marks a new cycle, which advances mode and sets
            // engaged until the clock is next evaluated. Kind 5 example: elapsed 1500 of 3000
            // gives 128.
            if (this.kind == 5 || this.kind == 6) {
                if (this.world.frameTime - this.sprite.lastTime > 150L) {
                    this.sprite.advance();
                    this.sprite.lastTime = this.world.frameTime;
                }
                long delay;
                long period;
                int phases;
                if (this.kind == 6) {
                    if (this.world.frameTime - this.bodySprite.lastTime > 100L) {
                        this.bodySprite.advance();
                        this.baseSprite.advance();
                        this.bodySprite.lastTime = this.world.frameTime;
                    }
                    // Kind 6 waits timeTable[mode] before each cycle and has two modes with a 1000
                    // period; kind 5 starts at once and has three phases with a 3000 period.
                    delay = Tickable.timeTable[this.mode];
                    period = 1000L;
                    phases = 2;
                } else {
                    delay = 0L;
                    period = 3000L;
                    phases = 3;
                }
                if (this.world.frameTime - this.nextAction > delay) {
                    this.frameIndex = (int)(256L * (this.world.frameTime - this.nextAction) / period) % 256;
                    if (this.frameIndex < this.lastFrameIndex) {
                        this.engaged = true;
                        this.mode = ++this.mode % phases;
                        this.nextAction = this.world.frameTime;
                        this.frameIndex = 0;
                        this.lastFrameIndex = 0;
                    } else {
                        this.engaged = false;
                        this.lastFrameIndex = this.frameIndex;
                    }
                }
            }
            // Steering requested by a behaviour is applied once and then cleared, so behaviours
            // must request it on every update.
            if (this.steering) {
                this.move();
                this.steering = false;
            }
            // While wandering, targetHeading walks toward wanderHeading by turnRate and wandering
            // stops when within reach; otherwise heading catches up with targetHeading by
            // turnRate.
            if (this.wandering) {
                int wanderDelta;
                if (Math.abs(wanderDelta = this.targetHeading - this.wanderHeading) <= this.turnRate) {
                    this.targetHeading = this.wanderHeading;
                    this.wandering = false;
                } else if ((0xFF & wanderDelta) < 128) {
                    this.targetHeading -= this.turnRate;
                } else {
                    this.targetHeading += this.turnRate;
                }
            } else if (this.targetHeading != this.heading) {
                int turnDelta;
                if (Math.abs(turnDelta = this.heading - this.targetHeading) <= this.turnRate) {
                    this.heading = this.targetHeading;
                } else if ((0xFF & turnDelta) < 128) {
                    this.heading -= this.turnRate;
                } else {
                    this.heading += this.turnRate;
                }
            }
            this.targetHeading = 0xFF & this.targetHeading;
        }

        // Stunned actors (step 1) stand still in subState 1.
        if (this.kind != 0 && this.kind != 18) {
            if (this.world.subState == 1 && this.step == 1)
                this.speed = 0;
        } else {
            // Kinds 0 and 18 keep their per-color part animations running unless timers[3] holds
            // them. These Effects come from world arrays indexed by color, so actors of the same
            // color share them.
            if (this.timers[3] < this.world.frameTime) {
                if (this.world.slot1Sprites[this.colorIndex] != null)
                    this.world.slot1Sprites[this.colorIndex].update(this.world.frameTime);
                if (this.world.bugSprites[this.colorIndex] != null)
                    this.world.bugSprites[this.colorIndex].update(this.world.frameTime);
                if (this.world.bossSprites[this.colorIndex] != null)
                    this.world.bossSprites[this.colorIndex].update(this.world.frameTime);
                if (this.world.rockSprites[this.colorIndex] != null)
                    this.world.rockSprites[this.colorIndex].update(this.world.frameTime);
                if (this.world.auraSlots[this.colorIndex] != null)
                    this.world.auraSlots[this.colorIndex].update(this.world.frameTime);
                if (this.world.auraShadows[this.colorIndex] != null)
                    this.world.auraShadows[this.colorIndex].update(this.world.frameTime);
                if (this.world.fireSprites[this.colorIndex] != null)
                    this.world.fireSprites[this.colorIndex].update(this.world.frameTime);
                if (this.world.bonusSprite != null)
                    this.world.bonusSprite.update(this.world.frameTime);
                if (this.world.slot1024Sprites[this.colorIndex] != null)
                    this.world.slot1024Sprites[this.colorIndex].update(this.world.frameTime);
                if (this.world.bulletSprites[this.colorIndex] != null)
                    this.world.bulletSprites[this.colorIndex].update(this.world.frameTime);
                // The lightning overlay animates during the cooldown, and at frame 4 its range is
                // reset to run from there to lastFrame. nextAction - 10000 is the ability's start,
                // so flag 2048 lasts 3000.
                if ((this.flags & 0x4) != 0 && this.nextAction > this.world.frameTime) {
                    this.world.buttonCancel.advance();
                    if (this.world.buttonCancel.frame == 4)
                        this.world.buttonCancel.setAnimation(this.world.buttonCancel.frame, this.world.buttonCancel.lastFrame);
                } else if (this.hasFlag(2048) && this.world.frameTime - (this.nextAction - 10000L) > 3000L) {
                    this.engaged = false;
                }
                if (this.engaged) {
                    // The shell ends 3000 after its start, restoring energy from stats and the
                    // layout. The boost ends 6000 after its start, leaving maxSpeed at 332/256 of
                    // base.
                    if ((this.flags & 0x20) != 0 && this.world.frameTime - (this.nextAction - 10000L) > 3000L) {
                        this.engaged = false;
                        this.energy = this.stats[4];
                        this.updateLayout();
                    }
                    if (this.kind == 18 && (this.flags & 0x100) != 0 && this.world.frameTime - (this.nextAction - 10000L) > 6000L) {
                        this.engaged = false;
                        this.maxSpeed = (332 * this.stats[0]) >> 8;
                        this.speed = Math.min(this.speed, this.maxSpeed);
                    }
                }
            } else {
                // While held by timers[3], the world charge is cancelled.
                this.world.chargeUntil = 0L;
            }
            // Threat for kinds 0 and 18 is size, +5 with flag 2, and +1000 while world.alert is
            // set.
            this.threat = 0;
            if ((this.flags & 0x2) != 0)
                this.threat += 5;
            this.threat += this.size;
            if (this.world.alert)
                this.threat += 1000;
        }
        // Pulse damage: the first tick comes 1000 after timers[2] starts, then every 1000.
        // invulnerableUntil is cleared so recent hits do not block the pulse, which deals 5 to
        // most kinds and 2 to kinds 0 and 18.
        if (this.timers[2] > this.world.frameTime) {
            if (this.nextPulse <= 0L)
                this.nextPulse = this.world.frameTime + 1000L;
            if (this.world.frameTime > this.nextPulse) {
                this.nextPulse = this.world.frameTime + 1000L;
                this.invulnerableUntil = 0L;
                this.takeDamage(this.kind != 0 && this.kind != 18 ? 5 : 2);
            }
            // Every type except 0 is also slowed to the floor.
            if (this.type != 0)
                this.speed = 2;
        } else {
            this.nextPulse = -1L;
        }
        // Regeneration ticks every 500 while timers[4] runs. It ends an active timers[2] pulse by
        // setting it to -1, grows kind 0 by 2 up to 65 with the grow pulse, and heals kind 18 by
        // 4.
        if (this.timers[4] > this.world.frameTime) {
            if (this.nextRegen <= 0L)
                this.nextRegen = this.world.frameTime + 500L;
            if (this.world.frameTime > this.nextRegen) {
                if (this.timers[2] > this.world.frameTime && this.timers[2] != 0L)
                    this.timers[2] = -1L;
                if (this.kind == 0) {
                    this.size = Math.min(65, this.size + 2);
                    this.timers[11] = 1500L + this.world.frameTime;
                    this.growDirection = 1;
                } else if (this.kind == 18) {
                    this.health = Math.min(this.maxHealth, this.health + 4);
                }
                this.nextRegen = this.world.frameTime + 500L;
            }
        } else {
            this.nextRegen = -1L;
        }
    }

    final void move() {
        // Kinds 0 and 18 cannot move while shelled or hidden; other kinds accelerate here whenever
        // steering.
        if ((this.kind != 0 && this.kind != 18) || (!this.hasFlag(32) && !(this.hidden))) {
            // Below maxSpeed, speed doubles (2 * speed * 256 >> 8 is 2 * speed): 2, 4, 8 and so
            // on. Only kind 0 is clamped, so other kinds can exceed maxSpeed by up to double until
            // the decay in update brings them back.
            if (this.speed < this.maxSpeed)
                this.speed = 2 * this.speed * 256 >> 8;
            if (this.kind == 0 && this.speed > this.maxSpeed)
                this.speed = this.maxSpeed;
            int delta;
            // heading moves toward targetHeading by turnRate the wrapped shorter way, snapping
            // when within turnRate.
            if (Math.abs(delta = this.heading - this.targetHeading) <= this.turnRate) {
                this.heading = this.targetHeading;
            } else if ((0xFF & delta) < 128) {
                this.heading -= this.turnRate;
            } else {
                this.heading += this.turnRate;
            }
            this.heading = 0xFF & this.heading;
        }
    }

    final void decelerate() {
        // About 2.3% slower per call (250/256), with the same floor of 2: 100 becomes 97.
        this.speed = 250 * this.speed >> 8;
        if (this.speed < 2)
            this.speed = 2;
    }

    private void turnToTarget() {
        // With no target it starts wandering when randomInt(100) returns 0, and keeps moving.
        if (this.target == null) {
            if (!this.wandering && this.world.randomInt(100) == 0) {
                this.wandering = true;
                this.wanderHeading = this.world.randomInt(256);
            }
            this.steering = true;
            return;
        }
        int angle = GameScreen2.angleBetween(this.position, this.target.position);
        // A target that is both smaller and lower in threat is approached, moving only while it
        // lies outside the 64..192 band. Anything else is fled with steering on.
        if (this.target.threat < this.threat && this.target.size < this.size) {
            int off;
            if ((off = 0xFF & this.targetHeading - angle) >= 64 && off <= 192) {
                this.steering = false;
            } else {
                this.steering = true;
            }
        } else {
            angle = 0xFF & 128 + angle;
            this.steering = true;
        }
        int delta;
        // targetHeading turns by turnRate and heading snaps to it, so there is no lag.
        if (Math.abs(delta = this.targetHeading - angle) <= this.turnRate) {
            this.targetHeading = angle;
        } else if ((0xFF & delta) < 128) {
            this.targetHeading -= this.turnRate;
        } else {
            this.targetHeading += this.turnRate;
        }
        this.heading = this.targetHeading;
    }

    /**
     * Offers another actor at distance dist to this actor's targeting rules. It may set target,
     * distance, step and headings, and for kinds 15 and 17 it applies area effects too. Results
     * depend on the order in which candidates are offered.
     */
    final void considerTarget(Actor2 other, int dist) {
        // subState 1 has its own rules: blobs take any candidate within 100, kinds 21 and 22 lock
        // onto kind 0 and turn toward it, and kind 22 in step 2 turns away.
        if (this.world.subState == 1) {
            switch (this.kind) {
            case 1:
                if (this.target == null && dist < 100) {
                    this.target = other;
                    this.distance = dist;
                }
                break;
            case 21:
            case 22:
                switch (other.kind) {
                case 0: {
                    this.target = other;
                    int angle = GameScreen2.angleBetween(this.position, this.target.position);
                    if (this.kind == 22 && this.step == 2)
                        angle = 0xFF & 128 + angle;
                    int delta = this.targetHeading - angle;
                    this.steering = true;
                    if (Math.abs(delta) <= this.turnRate) {
                        this.targetHeading = angle;
                    } else if ((0xFF & delta) < 128) {
                        this.targetHeading -= this.turnRate;
                    } else {
                        this.targetHeading += this.turnRate;
                    }
                    this.targetHeading = 0xFF & this.targetHeading;
                    break;
                }
                default:
                    break;
                }
                return;
            default:
                break;
            }
            return;
        }
        // The main rules skip kinds 0, 7 and 16, candidates of kind 12, and any actor with
        // statuses 0, 1, 3 or 5 running.
        if (this.kind != 0 && this.kind != 7 && this.kind != 16 && other.kind != 12 && this.timers[3] <= this.world.frameTime
                && this.timers[0] <= this.world.frameTime && this.timers[1] <= this.world.frameTime && this.timers[5] <= this.world.frameTime) {
            // Against kind 17 the distance is counted from its 55 field edge: with radius 5, 100
            // becomes 50.
            if (other.kind == 17)
                dist -= 55 - this.radius;
            // A removed or stunned target is dropped. Otherwise a closer candidate that is bigger
            // or more threatening replaces it, except for kind 9, a blob chasing flag 2048 or kind
            // 17, kind 11 mid-sequence, or a candidate of the same kind or kind 7.
            if (this.target != null) {
                boolean valid = this.kind != 9 && (this.kind != 1 || this.target == null || !this.target.hasFlag(2048) && this.target.kind != 17)
                        && (this.kind != 11 || this.step == 0) && this.kind != other.kind;
                if (!this.target.removed && this.target.step != 1) {
                    if (valid && other != this.target && (other.size > this.size || other.threat > this.threat) && dist < this.distance
                            && other.kind != this.kind && other.kind != 7)
                        this.target = other;
                } else {
                    this.target = null;
                }
            }
            // distance is refreshed whenever the current target is the candidate.
            if (other == this.target)
                this.distance = dist;
            switch (this.kind) {
            case 1:
                // Blobs pick other blobs within 100 and kind 17 within 200 only when idle. Any
                // actor with active flag 2048 is taken at once, and while such a target is held
                // other candidates are ignored.
                switch (other.kind) {
                case 1:
                    if (this.target == null && dist < 100) {
                        this.target = other;
                        this.distance = dist;
                        return;
                    }
                    break;
                case 17:
                    if (this.target == null && dist < 200) {
                        this.target = other;
                        this.distance = dist;
                        return;
                    }
                    break;
                default:
                    if (other.hasFlag(2048)) {
                        this.target = other;
                        this.distance = dist;
                        return;
                    }
                    if (this.target != null && this.target.hasFlag(2048))
                        break;
                    // A candidate within 60 replaces a blob target. Otherwise idle blobs take
                    // anything within 60, and busy ones anything closer than their target.
                    if (dist < 60 && this.target != null && this.target.kind == 1)
                        this.target = null;
                    if (this.target == null && dist < 60 || this.target != null && dist < this.distance) {
                        this.target = other;
                        this.distance = dist;
                        return;
                    }
                    break;
                }
                break;
            case 3:
                // Kind 3 flees any bigger actor within 60 at maxSpeed, turning heading directly
                // rather than targetHeading.
                if (dist < 60 && other.size > this.size) {
                    this.target = other;
                    this.distance = dist;
                    int away = 0xFF & 128 + GameScreen2.angleBetween(this.position, this.target.position);
                    int awayDelta = this.targetHeading - away;
                    this.steering = true;
                    this.speed = this.maxSpeed;
                    if (Math.abs(awayDelta) <= this.turnRate) {
                        this.heading = away;
                    } else if ((0xFF & awayDelta) < 128) {
                        this.heading -= this.turnRate;
                    } else {
                        this.heading += this.turnRate;
                    }
                    this.heading = 0xFF & this.heading;
                    return;
                }
                break;
            case 4:
                // Kind 4 takes a first target that is more threatening within 90 or smaller within
                // 100, unless it lies within 16 of directly behind (112 to 144).
                if (this.target == null && other.kind != this.kind) {
                    if (other.threat > this.threat && dist < 90 || this.size > other.size && dist < 100) {
                        int angle = GameScreen2.angleBetween(this.position, other.position);
                        int off;
                        if ((off = 0xFF & this.targetHeading - angle) >= 112 && off <= 144)
                            break;
                        this.target = other;
                        this.distance = dist;
                        return;
                    }
                    break;
                }
                return;
            case 8:
                // Kind 8 takes a bigger actor within 80, or any more threatening one other than
                // kind 17 at any distance. It drops the target beyond 120 or when the target
                // becomes smaller than itself.
                if (this.target == null) {
                    if (dist < 80 && other.size > this.size || other.threat > this.threat && other.kind != 17) {
                        this.target = other;
                        this.distance = dist;
                    }
                } else if (other == this.target && (dist > 120 || other.size < this.size)) {
                    this.target = null;
                }
                if (this.target == null) {
                    this.steering = true;
                    return;
                }
                if (other == this.target) {
                    int angle = GameScreen2.angleBetween(this.position, this.target.position);
                    // Kind 8 keeps its range. Closer than 45 it flees at maxSpeed; from 45 to 59
                    // it also flees while idle and cooling down. Otherwise it faces the target and
                    // starts a volley (engaged, mode 0) once nextAction has passed.
                    if (dist >= 45 && (this.engaged || this.world.frameTime >= this.nextAction || dist >= 60)) {
                        if (!this.engaged && this.world.frameTime > this.nextAction) {
                            this.nextAction = 0L;
                            this.engaged = true;
                            this.mode = 0;
                        }
                    } else {
                        angle = 0xFF & 128 + angle;
                        this.steering = true;
                        this.speed = this.maxSpeed;
                    }
                    int delta;
                    if (Math.abs(delta = this.targetHeading - angle) < this.turnRate) {
                        this.targetHeading = angle;
                    } else if ((0xFF & delta) < 128) {
                        this.targetHeading -= this.turnRate;
                    } else {
                        this.targetHeading += this.turnRate;
                    }
                    this.targetHeading = 0xFF & this.targetHeading;
                    this.heading = this.targetHeading;
                    return;
                }
                break;
            case 9:
                // A shot loses its target when its owner is more than 130 away.
                if (other == this.owner && dist > 130) {
                    this.target = null;
                    return;
                }
                break;
            case 11:
                // With a target, kind 11 starts its charge (step 4) against a smaller, weaker kind
                // 0 while active. Without one, it ignores kinds 1, 7 and 11, takes anything within
                // 100, and starts a charge only for such a kind 0.
                if (this.target != null) {
                    if (this.step == 0 && this.target.kind == 0 && this.target.size < this.size && this.target.threat < this.threat && this.active)
                        this.step = 4;
                    return;
                }
                switch (other.kind) {
                case 1:
                case 7:
                case 11:
                    return;
                default:
                    if (dist < 100) {
                        this.target = other;
                        this.distance = dist;
                        if (this.target.kind != 0 || this.target.size >= this.size || this.target.threat >= this.threat) {
                            this.step = 0;
                            return;
                        }
                        if (this.active) {
                            this.step = 4;
                            return;
                        }
                    }
                    break;
                }
                break;
            case 13:
                // Kind 13 hunts a smaller kind 0 within 80 that is bigger than its companion, or
                // of any size when it has none.
                if (this.target == null && other.kind == 0 && (this.companion != null && other.size > this.companion.size || this.companion == null)
                        && dist < 80 && other.size < this.size) {
                    this.target = other;
                    this.distance = dist;
                    return;
                }
                break;
            case 15:
                // Kind 15 with spikes out damages any non-15 actor within mode (half its body
                // height), then falls through to the default rules.
                if ((this.flags & 0x10) != 0 && other.kind != 15 && dist < this.mode)
                    other.takeDamage(this.attackPower);
            default:
                // Rival rules: kind 17 within 110 triggers a 2000 retreat. A hurt, retreating
                // rival turns to blobs within 30, and at full health it targets another rival at
                // any distance.
                if (this.kind == 18) {
                    if (other.kind == 17) {
                        if (dist < 110) {
                            this.target = other;
                            this.distance = dist;
                            this.step = 2;
                            this.nextAction = this.world.frameTime + 2000L;
                            return;
                        }
                        if (other == this.target)
                            this.target = null;
                    }
                    if (dist < 30 && other.kind == 1 && this.step == 2 && this.health < this.maxHealth || this.health == this.maxHealth && other.kind == 18) {
                        this.target = other;
                        this.distance = dist;
                        return;
                    }
                    // Within 100, a rival is taken when idle, or instead of a blob target when it
                    // is weaker or this one is at full health. A blob replaces a rival target that
                    // has over twice this health.
                    if (dist < 100 && (this.target == null && other.kind == 18
                            || this.target != null && this.target.kind == 1 && other.kind == 18 && (other.health <= this.health || this.health == this.maxHealth)
                            || this.target != null && this.target.kind == 18 && other.kind == 1 && this.target.health > this.health << 1)) {
                        this.target = other;
                        this.distance = dist;
                        return;
                    }
                }
                // The generic rules ignore the same kind and kind 7. Idle actors take a
                // different-sized one within 100 or a same-sized one within 50. With a smaller
                // target, a bigger one within 80 takes over, and beyond 130 the target is dropped.
                if (other.kind == this.kind || other.kind == 7)
                    return;
                if (this.target == null) {
                    if (other.size != this.size && dist < 100 || other.size == this.size && dist < 50) {
                        this.target = other;
                        this.distance = dist;
                        return;
                    }
                } else {
                    if (this.target.size < this.size && dist < 80 && other.size > this.size) {
                        this.target = other;
                        this.distance = dist;
                        return;
                    }
                    if (other == this.target && dist > 130)
                        this.target = null;
                }
                break;
            case 17:
                // Kind 17 drops targets beyond 118 and hunts bigger non-player actors within 100.
                if (other == this.target && dist > 118) {
                    this.target = null;
                } else if (this.target == null && dist < 100 && other.kind != 0 && other.size > this.size) {
                    this.target = other;
                    this.distance = dist;
                }
                // Its field hits anything whose distance plus this radius is under 55, except
                // kinds 1 and 17, flag 0x2000, and actors already under status 1. It applies
                // statuses 1 and 5 for 1000, and a player also loses its charge, its menu and its
                // target.
                if (dist + this.radius < 55 && (other.flags & 0x2000) == 0 && other.kind != 1 && other.kind != 17 && other.timers[1] < this.world.frameTime) {
                    other.applyStatus(1, 1000);
                    other.applyStatus(5, 1000);
                    if (other.kind == 0) {
                        this.world.chargeUntil = 0L;
                        this.world.menuOpen = false;
                        other.target = null;
                        return;
                    }
                }
                break;
            }
        }
    }

    /**
     * Applies the effect of touching other, as seen from this actor. Only this actor's kind
     * decides what happens, and in most branches other is the one changed.
     */
    final void onCollide(Actor2 other) {
        // subState 1 uses a separate rule set.
        if (this.world.subState == 1) {
            switch (this.kind) {
            case 0:
                switch (other.kind) {
                case 23:
                case 24:
                    // A player touching kind 23 removes it, flashes for 2000 and raises killCount.
                    // Reaching 6 * (currentLevel / 2 + 1) raises world.alert, otherwise the level
                    // is re-initialised; level 3 needs 12. It also heals 1.
                    if (other.kind == 23) {
                        other.removed = true;
                        this.world.pickupFlashUntil = this.world.frameTime + 2000L;
                        this.sound.queueSound(1, false);
                        if (++this.world.killCount == 6 * ((this.world.currentLevel >> 1) + 1)) {
                            this.world.alert = true;
                        } else {
                            this.world.currentScreen.initLevel();
                        }
                        if (this.health < this.maxHealth)
                            this.health++;
                        this.world.settings.logEvent(1, 1, other.type);
                        return;
                    }
                    // Kind 24 is taken only when no power-up is held; heldPowerup becomes type -
                    // 43.
                    if (this.world.heldPowerup == -1 && other.kind == 24) {
                        this.world.heldPowerup = other.type - 43;
                        other.removed = true;
                        this.world.settings.logEvent(4, 1, this.world.heldPowerup);
                        this.sound.queueSound(9, false);
                    }
                    return;
                default:
                    return;
                }
            case 9:
                // A shot ignores its owner. On the player during a bonus it knocks the player back
                // instead of vanishing.
                if (other != this.owner) {
                    switch (other.kind) {
                    case 0:
                        other.takeDamage(this.attackPower);
                        if (this.world.bonusUntil > this.world.frameTime) {
                            int dx = other.position.x - this.position.x >> 8;
                            int dy = other.position.y - this.position.y >> 8;
                            int distanceSquared = dx * dx + dy * dy;
                            int savedSpeed = other.speed;
                            // Energy is raised 16 times and velocity set to 2560 along the heading
                            // around bounceParticles, then energy and speed are restored, so only
                            // the bounce sees the stronger values. The shot's size becomes 1.
                            other.energy <<= 4;
                            other.velocity.x = GameScreen2.cosOf(other.heading) * 2560 >> 8;
                            other.velocity.y = GameScreen2.sinOf(other.heading) * 2560 >> 8;
                            this.size = 1;
                            GameScreen2.bounceParticles(this, other, distanceSquared, dx, dy);
                            other.energy >>= 4;
                            other.speed = savedSpeed;
                            break;
                        }
                        this.removed = true;
                        break;
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        // Hitting kinds 19 to 22 stuns them (step 1) and removes the shot.
                        other.step = 1;
                        this.removed = true;
                        return;
                    default:
                        return;
                    }
                }
                break;
            case 19:
            case 20:
            case 21:
            case 22:
                if (other.kind == 0) {
                    // Kinds 19 to 22 hurt the player unless stunned; during a bonus, touching the
                    // player stuns them instead.
                    if (this.world.bonusUntil < this.world.frameTime) {
                        if (this.step != 1) {
                            other.takeDamage(this.attackPower);
                            return;
                        }
                        break;
                    }
                    this.step = 1;
                }
                break;
            default:
                break;
            }
            return;
        }

        switch (this.kind) {
        case 5:
            // Kind 5 gives status 0 for 10000 to anything of another kind without flag 0x2000.
            if (other.kind != 5 && (other.flags & 0x2000) == 0) {
                other.applyStatus(0, 10000);
                return;
            }
            break;
        case 6:
            // Kind 6 acts only while engaged after a cycle wrap, and only when free of statuses 0,
            // 1 and 5. Mode 1 gives status 2 for 4000; mode 0 sets the regeneration timer for 3000
            // directly, bypassing applyStatus.
            if (other.kind != 6 && (other.flags & 0x2000) == 0 && this.timers[5] < this.world.frameTime && this.timers[0] < this.world.frameTime
                    && this.timers[1] < this.world.frameTime && this.engaged) {
                if (this.mode == 1) {
                    other.applyStatus(2, 4000);
                    return;
                }
                if (this.mode == 0) {
                    other.timers[4] = this.world.frameTime + 3000L;
                    return;
                }
            }
            break;
        case 7:
            // An active, idle kind 7 bursts 500 later when touched by an actor with flag 2 or
            // 0x10, or with timers[6] running.
            if (this.active && !this.engaged && ((other.flags & 0x2) != 0 || (other.flags & 0x10) != 0 || other.timers[6] > this.world.frameTime)) {
                this.engaged = true;
                this.nextAction = this.world.frameTime + 500L;
                return;
            }
            break;
        case 9:
            // Kind 9 shots hurt anything except kind 8 and vanish.
            if (other.kind != 8) {
                other.takeDamage(this.attackPower);
                this.removed = true;
                return;
            }
            break;
        case 12:
            // An owned type 26 pickup gives status 2 for 4000 to actors other than its owner not
            // already under it, also reaching a kind 13's companion, and leaves a puff.
            if (this.type == 26 && this.owner != null && other != this.owner && other.timers[2] < this.world.frameTime
                    && ((other.flags & 0x2000) == 0 || other.kind == 13)) {
                other.applyStatus(2, 4000);
                if (other.kind == 13 && other.frameIndex > 0 && other.companion != null)
                    other.companion.applyStatus(2, 4000);
                Effect effect = new Effect(this.world.shadowFrame);
                effect.position = this.position.copy();
                effect.duration = 150;
                effect.lastTime = this.world.frameTime;
                this.world.currentScreen.pending.addElement(effect);
                return;
            }
            break;
        case 13:
            // An engaged kind 13 rams the player: a bounce with boosted energy, then damage,
            // double speed and a 3000 cooldown. Both headings are snapped, so neither turns back
            // at once.
            if (this.engaged && other.kind == 0) {
                this.engaged = false;
                this.nextAction = this.world.frameTime + 3000L;
                int dx = other.position.x - this.position.x >> 8;
                int dy = other.position.y - this.position.y >> 8;
                int distanceSquared = dx * dx + dy * dy;
                this.energy <<= 4;
                this.velocity.x = GameScreen2.cosOf(this.heading) * 2560 >> 8;
                this.velocity.y = GameScreen2.sinOf(this.heading) * 2560 >> 8;
                GameScreen2.bounceParticles(this, other, distanceSquared, dx, dy);
                this.energy >>= 4;
                other.targetHeading = other.heading;
                this.targetHeading = this.heading;
                other.takeDamage(this.attackPower);
                this.speed = this.maxSpeed << 1;
                return;
            }
            break;
        case 15:
            if ((this.flags & 0x10) != 0 && other.kind != 15) {
                // A spiked kind 15 deals its type's attack value from the table.
                other.takeDamage(this.world.levelTable[this.type][2]);
                return;
            }
            break;
        case 16: {
            // Ordinary contacts for kind 16: another kind 16 sends it straight away. When not
            // alert, anything except kind 12 is frozen (timers[3] for delayTable[frameIndex]) and
            // this actor is used up.
            if (other.kind != 11 && other.kind != 9 && ((other.kind != 0 && other.kind != 18) || !other.hasFlag(32))) {
                if (other.kind == 16) {
                    this.targetHeading = this.heading = GameScreen2.angleBetween(other.position, this.position);
                    return;
                }
                if (other.kind != 12 && !this.world.alert) {
                    other.timers[3] = this.world.frameTime + Tickable.delayTable[this.frameIndex];
                    if (other.kind == 0) {
                        this.sound.queueSound(17, false);
                        if (!this.world.settings.hintsOff)
                            this.world.hintUntil = this.world.frameTime + 2000L;
                    }
                    this.removed = true;
                    return;
                }
                break;
            }
            // Kind 11 deflects it unless charging (step 2), in which case kind 11 is hurt, stopped
            // and stunned by status 5 for 2500. Kind 9, shelled kinds 0 or 18, and a charging kind
            // 11 break it apart.
            if (other.kind == 11) {
                if (other.step != 2) {
                    this.targetHeading = this.heading = GameScreen2.angleBetween(other.position, this.position);
                    return;
                }
                other.takeDamage(this.attackPower);
                other.step = 0;
                other.applyStatus(5, 2500);
            }
            this.removed = true;
            int count;
            int spawnType;
            // Type 32 splits into two type 33 and type 33 into three type 34, fanned back from the
            // heading at four times speed: three pieces get heading, heading - 85 and heading -
            // 170.
            if (this.type == 32) {
                count = 2;
                spawnType = 33;
            } else {
                if (this.type != 33)
                    break;
                count = 3;
                spawnType = 34;
            }
            int angleStep = 256 / count;
            for (int i = 0; i < count; i++) {
                Actor2 cube = new Actor2(this.world, spawnType, this.position.x >> 8, this.position.y >> 8);
                cube.flags &= 0xFFFFEFFF;
                cube.heading = cube.targetHeading = 0xFF & this.heading - angleStep * i;
                cube.speed = this.speed << 2;
                this.world.sprites.addElement(cube);
            }
            break;
        }
        case 18:
            // Flag 0x10 arms spike damage for 3000 when touching something at least as big.
            if ((this.flags & 0x10) != 0 && this.timers[9] < this.world.frameTime && other.size >= this.size)
                this.timers[9] = this.world.frameTime + 3000L;
            switch (other.kind) {
            case 18: {
                boolean blocked = false;
                // Only a rival in step 3 touching its own target deals a blow. The target
                // retargets this one, and this one retreats for 1000 plus randomInt(1000), or
                // resets to step 0 while shelled.
                if (this.step == 3 && this.target == other) {
                    other.target = this;
                    if (!this.hasFlag(32)) {
                        this.step = 2;
                        this.nextAction = this.world.frameTime + 1000L + this.world.randomInt(1000);
                    } else {
                        this.step = 0;
                    }
                    // An active flag 1 on the defender cancels the blow, returning status 5 when
                    // the attacker's flag 1 is also active. Flag 0x80 blocks when randomInt(8)
                    // returns 0, showing a text label and giving 1000 of invulnerability.
                    if ((other.flags & 0x1) != 0 && other.timers[6] > this.world.frameTime) {
                        if ((this.flags & 0x1) != 0 && this.timers[6] > this.world.frameTime)
                            other.applyStatus(5, 1250);
                    } else if ((other.flags & 0x80) != 0 && !other.hasActiveTimers() && this.world.randomInt(8) == 0) {
                        Point labelPosition = other.position.copy();
                        int offsetX = 50 * GameScreen2.cosOf(192);
                        int offsetY = 50 * GameScreen2.sinOf(192);
                        labelPosition.slideTo(other.position.x + offsetX >> 8, other.position.y + offsetY >> 8, 25);
                        this.world.queueMessage(2, this.world.strings[217], labelPosition, this.world.yellowFont);
                        other.invulnerableUntil = this.world.frameTime + 1000L;
                        blocked = true;
                    } else {
                        // Damage: flag 1 stuns, flag 2 raises attackPower to at least 14, and the
                        // boost adds a quarter and stuns, then half again is added. So 4 becomes
                        // 6, or 7 with the boost.
                        if ((this.flags & 0x1) != 0 && this.timers[6] > this.world.frameTime)
                            other.applyStatus(5, 2500);
                        if ((this.flags & 0x2) != 0 && this.timers[7] > this.world.frameTime)
                            this.attackPower = Math.max(this.attackPower, 14);
                        if (this.hasFlag(256)) {
                            this.attackPower += this.attackPower >> 2;
                            other.applyStatus(5, 1250);
                        }
                        this.attackPower += this.attackPower >> 1;
                        other.takeDamage(this.attackPower);
                        if (this.world.settings.vibrationOn)
                            this.world.display.vibrate(150);
                    }
                    if (!blocked)
                        this.sound.queueSound(6, false);
                }
                break;
            }
            default:
                break;
            }
            // Active spikes hurt the touched actor for 4, or 8 while shelled.
            if ((this.flags & 0x10) != 0 && this.timers[9] > this.world.frameTime) {
                int damage = 4;
                if (this.hasFlag(32))
                    damage = 8;
                other.takeDamage(damage);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Applies damage to this actor. It sets invulnerability, then by subState and kind reduces
     * health or world energy, reroutes the hit to a tail or a pickup shield, or triggers a burst.
     * It ends with a blink, the health bar and a floating number when damaged.
     */
    final void takeDamage(int damage) {
        // Kind 0 is immune while world.alert is set outside subState 2, and every actor is immune
        // while invulnerable.
        if (this.world.alert && this.kind == 0 && this.world.subState != 2 || this.invulnerableUntil > this.world.frameTime)
            return;
        int damageTaken = damage;
        // Invulnerability lasts 1000 in subState 0 and 500 otherwise.
        if (this.world.subState == 0) {
            this.invulnerableUntil = this.world.frameTime + 1000L;
        } else {
            this.invulnerableUntil = this.world.frameTime + 500L;
        }
        if (this.world.subState == 1) {
            // In subState 1 the player loses health unless a bonus or the 0x10000 shield is
            // active, and any hit clears the shield.
            if (this.kind == 0) {
                if (this.world.bonusUntil < this.world.frameTime && (this.flags & 0x10000) == 0) {
                    this.health -= damageTaken;
                    this.damaged = true;
                }
                this.flags &= 0xFFFEFFFF;
            }
        } else {
            // A kind 13 with a tail passes the damage to its companion; with no tail it grows a
            // new one instead of taking damage.
            if (this.kind == 13 && this.frameIndex > 0) {
                if (this.companion != null) {
                    this.companion.takeDamage(damage);
                    return;
                }
                Actor2 tail = new Actor2(this.world, 28, 0, 0);
                tail.owner = this;
                this.world.sprites.addElement(tail);
                this.companion = tail;
                return;
            }
            // Kinds 1 and 7 have no health path here; other kinds are immune with flag 0x2000 or
            // an active shell.
            if (this.kind != 1 && this.kind != 7) {
                if ((this.flags & 0x2000) != 0 || this.hasFlag(32))
                    return;
                // Flag 8 armour cuts an eighth for non-players without flag 0x20 and a quarter
                // otherwise, with a minimum of 1: 10 becomes 9 or 8.
                if ((this.flags & 8) != 0) {
                    if (this.kind != 0 && (this.flags & 0x20) == 0) {
                        damageTaken = Math.max(1, damageTaken - (damageTaken >> 3));
                    } else {
                        damageTaken = Math.max(1, damageTaken - (damageTaken >> 2));
                    }
                }
                // A player holding a type 24 power-up is not damaged; the first owned type 24
                // pickup found is launched instead.
                if (this.kind == 0 && this.world.powerupCounts[0] != 0) {
                    this.damaged = false;
                } else {
                    this.damaged = true;
                }
                if (this.kind == 0) {
                    if (this.damaged) {
                        // Player damage halves world energy, then subtracts: 20 with 3 damage
                        // becomes 7. At zero or below, the player shrinks by 7, energy restarts at
                        // half the new size and the shrink pulse runs.
                        this.world.energy >>= 1;
                        this.world.energy -= damageTaken;
                        if (this.world.energy <= 0) {
                            this.sound.queueSound(10, false);
                            this.size -= 7;
                            this.world.energy = this.size >> 1;
                            this.timers[11] = 1500L + this.world.frameTime;
                            this.growDirection = -1;
                            this.updateLayout();
                        }
                        if (this.world.subState == 0)
                            this.world.settings.logEvent(1, damageTaken, damageTaken);
                        // A real hit launches every owned pickup.
                        int count = this.world.sprites.size();
                        for (int i = 0; i < count; i++) {
                            Actor2 pickup = (Actor2)this.world.sprites.elementAt(i);
                            if (pickup.kind == 12 && pickup.owner != null)
                                pickup.engaged = true;
                        }
                    } else {
                        int count = this.world.sprites.size();
                        for (int i = 0; i < count; i++) {
                            Actor2 pickup = (Actor2)this.world.sprites.elementAt(i);
                            if (pickup.type == 24 && pickup.owner != null) {
                                pickup.engaged = true;
                                this.sound.queueSound(10, false);
                                return;
                            }
                        }
                    }
                } else {
                    // Other kinds lose health, and at 0 burst into min(20, max(1, size / 7))
                    // blobs: size 30 gives 4.
                    this.health -= damageTaken;
                    if (this.health <= 0) {
                        this.removed = true;
                        this.spawnChildren(Math.min(20, Math.max(1, this.size / 7)), -1);
                        if (this.active && this.world.subState != 4)
                            this.sound.queueSound(21, false);
                    }
                }
            } else if (this.kind == 7 && !this.engaged) {
                this.engaged = true;
                // Kind 7 bursts 500 later, or at once during alert.
                this.nextAction = this.world.frameTime + (this.world.alert ? 0 : 500);
            }
        }
        // Damaged actors blink and show their bar for 3000. The floating number appears for the
        // player in subState 0 and for rivals in subState 2.
        if (this.damaged) {
            this.blinkState = 1;
            this.timers[8] = this.world.frameTime + 3000L;
            if (this.world.subState == 0 && this.kind == 0 || this.world.subState == 2 && this.kind == 18) {
                Point labelPosition = this.position.copy();
                int offsetX = 50 * GameScreen2.cosOf(192);
                int offsetY = 50 * GameScreen2.sinOf(192);
                labelPosition.slideTo(this.position.x + offsetX >> 8, this.position.y + offsetY >> 8, 25);
                BitmapFont style;
                // Blue marks a pulse hit: the pulse is running, nextPulse was just rescheduled to
                // now + 1000, and damage is 2.
                if (this.timers[2] > this.world.frameTime && this.nextPulse == this.world.frameTime + 1000L && damage == 2) {
                    style = this.world.blueFont;
                } else {
                    style = this.world.redFont;
                }
                this.world.queueMessage(1, Integer.toString(-damageTaken), labelPosition, style);
            }
        }
    }

    /**
     * Spreads quantity blobs evenly around the circle at eight times their max speed; quantity
     * must be at least 1 because of the division. colorType -1 keeps each blob's random color.
     */
    final void spawnChildren(int quantity, int colorType) {
        this.world.addSpawnCount(quantity);
        int angleStep = 256 / quantity;
        // The loop steps by 256 / quantity and stops after quantity headings: 3 gives 0, 85 and
        // 170.
        for (int n = 0; n < quantity * angleStep; n += angleStep) {
            Actor2 blob = new Actor2(this.world, 1, this.position.x >> 8, this.position.y >> 8);
            if (colorType != -1)
                blob.colorIndex = colorType;
            blob.speed = blob.maxSpeed << 3;
            blob.heading = n;
            blob.targetHeading = n;
            blob.flags &= 0xFFFFEFFF;
            this.world.sprites.addElement(blob);
        }
    }

    /**
     * Starts or restarts status timer slot for duration. Shells block it, a 500 cooldown applies
     * in subState 0, and flag 8 halves the duration. The new end time replaces the old one, even
     * when it is earlier.
     */
    final void applyStatus(int slot, int duration) {
        if (this.hasFlag(32))
            return;
        // During the cooldown, only a slot that is not already running can start.
        if (this.statusCooldownUntil > this.world.frameTime && this.timers[slot] > this.world.frameTime)
            return;
        if (this.world.subState == 0)
            this.statusCooldownUntil = this.world.frameTime + 500L;
        if ((this.flags & 0x8) != 0)
            duration >>= 1;
        // Player statuses 0 and 2 restart looping sounds 18 and 15, stopping the old loop first
        // when the status was already running.
        if (this.kind == 0) {
            if (slot == 0) {
                if (this.timers[slot] > this.world.frameTime)
                    this.sound.queueStop(18);
                this.sound.queueSound(18, true);
            } else if (slot == 2) {
                if (this.timers[slot] > this.world.frameTime)
                    this.sound.queueStop(15);
                this.sound.queueSound(15, true);
            }
        } else if (this.kind == 18 && (slot == 5 || slot == 1) && this.hasFlag(256)) {
            this.engaged = false;
            this.maxSpeed = (332 * this.stats[0]) >> 8;
            this.speed = Math.min(this.speed, this.maxSpeed);
        }
        // Any status retracts kind 15's spikes.
        if (this.kind == 15)
            this.flags = this.flags & 0xFFFFFFEF;
        this.timers[slot] = this.world.frameTime + duration;
    }

    /**
     * True while any of timers 0, 1, 2, 3 or 5 lies in the future; slot 4 and the other slots do
     * not count.
     */
    private boolean hasActiveTimers() {
        if (this.timers[0] <= this.world.frameTime && this.timers[2] <= this.world.frameTime && this.timers[3] <= this.world.frameTime
                && this.timers[1] <= this.world.frameTime && this.timers[5] <= this.world.frameTime) {
            return false;
        }
        return true;
    }

    /**
     * True only when the flag bit is set and engaged is true, so a flag acts as an ability that
     * the actor has but that works only while engaged.
     */
    final boolean hasFlag(int flag) {
        if ((this.flags & flag) != 0 && (this.engaged))
            return true;
        return false;
    }

    /**
     * Copies look and layout from actor. Afterwards segments and parts are the same Vector and
     * array objects, so both actors place and remove segments on shared data.
     */
    final void copyFrom(Actor2 actor) {
        this.colorIndex = actor.colorIndex;
        this.pattern = actor.pattern;
        this.variant = actor.variant;
        this.flags = actor.flags;
        this.parts = actor.parts;
        this.segments = actor.segments;
        this.radius = actor.radius;
        this.centerOffset = actor.centerOffset;
    }

    // Groups segments by flag in draw order; within a group, segments are ordered by how far their angle is from straight ahead.
    final void sortSegments() {
        // Buckets follow the sortOrder sequence, and a segment whose flags match no sortOrder
        // entry is not put back.
        Vector[] buckets = new Vector[Tickable.sortOrder.length];
        Actor marker = new Actor(-1, 0, 0);
        for (int n = 0; n < Tickable.sortOrder.length; n++) {
            buckets[n] = new Vector();
            for (int m = 0; m < this.segments.size(); m++) {
                Actor segment = (Actor)this.segments.elementAt(m);
                if (segment.flags == Tickable.sortOrder[n])
                    buckets[n].addElement(segment);
            }
        }
        this.segments.removeAllElements();
        for (int n = 0; n < Tickable.sortOrder.length; n++) {
            Vector bucket = buckets[n];
            // Body circles (16384) keep their order, so parents stay before children; other
            // buckets of two or more are insertion-sorted.
            if (Tickable.sortOrder[n] != 16384 && bucket.size() >= 2) {
                // The marker divides the bucket into an unsorted front and a sorted tail. Each
                // pass moves the front element into the sorted part until the marker itself comes
                // off.
                bucket.insertElementAt(marker, bucket.size());
                while (true) {
                    Actor segment = (Actor)bucket.elementAt(0);
                    // The key is the angle folded to its distance from straight ahead: 200 becomes
                    // 56, and 30 stays 30.
                    int keyA = segment.offsetAngle;
                    if (keyA > 128)
                        keyA = 256 - keyA;
                    bucket.removeElementAt(0);
                    if (segment.equals(marker))
                        break;
                    int index = 0;
                    while (!bucket.elementAt(index++).equals(marker)) {}
                    // When the sorted part is empty, the segment is appended.
                    if (index >= bucket.size()) {
                        bucket.insertElementAt(segment, bucket.size());
                        continue;
                    }
                    if (index + 1 == bucket.size()) {
                        int keyB = ((Actor)bucket.elementAt(index)).offsetAngle;
                        if (keyB > 128)
                            keyB = 256 - keyB;
                        // The sorted part holds keys in falling order. A new key goes before the
                        // first key not larger than it, so the segment nearest straight ahead ends
                        // up last and is drawn last.
                        if (keyA >= keyB) {
                            bucket.insertElementAt(segment, index);
                            continue;
                        }
                        bucket.insertElementAt(segment, index + 1);
                        continue;
                    }
                    while (true) {
                        int keyB = ((Actor)bucket.elementAt(index)).offsetAngle;
                        if (keyB > 128)
                            keyB = 256 - keyB;
                        if (keyA >= keyB) {
                            bucket.insertElementAt(segment, index);
                            break;
                        }
                        if (index + 1 == bucket.size()) {
                            bucket.insertElementAt(segment, index + 1);
                            break;
                        }
                        index++;
                    }
                }
            }
        }
        // Buckets are rejoined in sortOrder sequence.
        for (int i = 0; i < Tickable.sortOrder.length; i++) {
            for (int m = 0; m < buckets[i].size(); m++) {
                this.segments.addElement(buckets[i].elementAt(m));
            }
        }
    }
}
