/**
 * Parses a byte blob into a linked list of cinematics, each made of tracks whose scripts are lists
 * of keyframes carrying opcodes, and plays them frame by frame. load builds the list, play ORs low
 * flag bits into one cinematic and starts it, and updateAll calls step on each playing cinematic
 * once per frame, or repeatedly while a skip runs. step moves actors and the camera towards each
 * track's current keyframe and fires that keyframe's one-shot ops when the frame count reaches it.
 * It calls finish once no track has script left. A shared static table of 20 slots holds prompts
 * and timers created by opcode 107; updateSlots resolves them and can name the next cinematic to
 * start through nextId, while the per-track position cache, the slot table and activeTrack are
 * shared by all cinematics.
 */
public class PlayerState implements CommandTable {
    // linked list of all loaded cinematics
    private static PlayerState head = null;

    // set by updateAll when a playing cinematic has flag 1
    private static boolean sawSpecial = false;

    public static int maxTracks = 32;

    /**
     * Link to the next cinematic in load order; append always adds at the tail, so findById and
     * the update loops visit cinematics in the order load read them.
     */
    private PlayerState next = null;

    /**
     * Read as a little-endian 16-bit value by load; findById returns the first cinematic with a
     * matching id, so a duplicate id later in the blob can't be reached by id.
     */
    private short cinematicId;
    /**
     * Number of steps taken since load or reset; step compares it with each track's current
     * keyframe and adds one after every pass over the tracks.
     */
    private int frame = 0;
    // per-track state
    private int[] trackPos = null;
    /**
     * Offset of each track's first keyframe inside its own byte copy, kept so reset can rewind
     * trackPos; trackPos holds the keyframe currently worked towards and only moves on when frame
     * equals it.
     */
    private int[] trackStart = null;

    // script bytes of each track
    private byte[][] tracks;

    // state flags (65536 playing, 131072 finished)
    private int flags;

    // track mask for tracks that actually drive an ActorManager right now
    private int activeTracks;

    /**
     * Id of the cinematic that finish starts after this one, -1 for none; releaseSlots and
     * updateSlots set it from a slot, storing -1 for a value of 0 or less.
     */
    private int nextId = -1;

    /**
     * Set by updateAll when key 19 is pressed with no delay and no pending end, and cleared again
     * before updateAll returns, so it only lasts within one call.
     */
    public static boolean skipping = false;
    /**
     * Set by hasSpecialTrack when cinematic 70 plays while GameCanvas.currentState is 8; nothing
     * here clears it.
     */
    static boolean specialSeen = false;

    // prompt index waited on by step(), -1 if none
    public static int activeTrack = -1;

    // digit (1..9) of the prompt widget shown over the player, 0 when none
    static int iconKey = 0;

    /**
     * Reset to -1, like savedTrack, when step sees the prompt key.
     */
    public static int lastTrack = -1;

    public static int savedTrack = -1;

    /**
     * Per-track cache of the position the last move op gave an actor, -1 when empty; step uses it
     * to put an actor back on its path, and resetState empties it. Its size of 32 matches the
     * track limit of the 32-bit activeTracks mask.
     */
    static int[] lastX = new int[32];
    static int[] lastY = new int[32];
    static ActorManager[] lastActors = new ActorManager[32];

    // animation frame saved while a prompt is shown
    static int savedFrame = -1;

    public static int[][] slots = new int[20][9];// next id, type, kind, timeout, mode, value, y offset,
                                                 // start frame, owner id
    public static int[] slotCounts = new int[20];
    /**
     * Owner id stored by addSlot for a slot whose timeout is -1; while it is positive,
     * releaseSlots frees nothing, and updateSlots clears it before releasing a finished slot.
     */
    public static int endSlot = -1;

    private void addFlags(int flag) {
        this.flags |= flag;
    }

    public void clearFlags(int flag) {
        this.flags &= ~flag;
    }

    private boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Bit 65536 is set by start and cleared by finish; updateAll only steps cinematics that have
     * it.
     */
    public boolean isPlaying() {
        return hasFlag(65536);
    }

    /**
     * Linear walk from head that returns null when no cinematic has the id; play and finish use
     * the result without a check, so the id must have been loaded.
     */
    public static PlayerState findById(int id) {
        for (PlayerState cur = head; cur != null; cur = cur.next)
            if (cur.cinematicId == id)
                return cur;
        return null;
    }

    /**
     * True when any playing cinematic has flag 2; step uses this to keep advancing during a skip
     * even while a prompt is waited on.
     */
    public static boolean isAnyPaused() {
        for (PlayerState cur = head; cur != null; cur = cur.next) {
            if (!cur.isPlaying() || !cur.hasFlag(2))
                continue;
            // a running no-skip part
            return true;
        }
        return false;
    }

    /**
     * Returns true at the first playing cinematic with id 61 or 62; cinematic 70 only sets
     * specialSeen if the walk reaches it before such a match.
     */
    public static boolean hasSpecialTrack() {
        for (PlayerState cur = head; cur != null; cur = cur.next) {
            if (!cur.isPlaying())
                continue;
            if (cur.cinematicId == 70 && GameCanvas.currentState == 8)
                specialSeen = true;
            if (cur.cinematicId == 61 || cur.cinematicId == 62) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some playing cinematic has an id outside the seven listed; with only those seven
     * playing, the result is false.
     */
    public static boolean hasNonIgnorableTrack() {
        for (PlayerState cur = head; cur != null; cur = cur.next) {
            if (!cur.isPlaying())
                continue;
            if (cur.cinematicId == 1084 || cur.cinematicId == 219 || cur.cinematicId == 186
                    || cur.cinematicId == 94 || cur.cinematicId == 130 || cur.cinematicId == 225 || cur.cinematicId == 223) {
                continue;
            }
            return true;
        }
        return false;
    }

    // controls are locked while a cinematic that counts as playing runs
    static boolean isLocked() {
        return hasNonIgnorableTrack();
    }

    /**
     * Called by play and by finish for a chained cinematic. The bits play ORs in are already set
     * when the guards run, so a rejected start keeps them; the playing flag is set last so the
     * guards see the state from before this call.
     */
    private void start() {
        // Runs before the guards, so even a rejected start clears the per-track cache and the
        // cameraActor's 8388608 flag.
        resetState();

        // Tile size is forced to 256 on every start, whatever the previous scene left.
        if (ActorManager.tileSize != 256) {
            ActorManager.tileSize = 256;
        }
        if (hasFlag(65536)) {
            GameCanvas.checkAssert(false, "assert failed");
            GameCanvas.logError("error: try to start a cinematic, but it's already playing");
            return;
        }
        if (hasFlag(131072)) {
            GameCanvas.checkAssert(false, "assert failed");
            GameCanvas.logError("error: try to start a finished  cinematic");
            return;
        }
        // finish passes flag 4 on to a chained cinematic, so each chained start spawns its own
        // helper actor.
        if (hasFlag(4)) {
            // helper actor tagged with the cinematic id
            ActorManager actor = ActorManager.spawnActor(-4, 0, 0);
            actor.moveToCell(12, 40);
            actor.setTileX(this.cinematicId);
        }
        // A pending end takes precedence and fades out, so scene 5 is not shown even with flag 2;
        // finish still calls showScene(-1, ...) for flag 2 either way.
        if (GameCanvas.pendingEnd) {
            GameCanvas.fadeOut();
        } else if (hasFlag(2)) {
            GameCanvas.showScene(5, -2, false);
        }
        addFlags(65536);
    }

    /**
     * Only the low four bits of value (1, 2, 4, 8) are ORed in, and bits already set stay until
     * reset clears them. Example: value 0x1A gives 0xA, setting flags 2 and 8.
     */
    public static void play(int id, int value) {
        PlayerState cinematic = findById(id);
        cinematic.setFlags(value & 0xf);

        cinematic.start();
    }

    private void setFlags(int flag) {
        this.flags |= flag;
    }

    /**
     * Rewinds every cinematic and empties the slot table; the static position cache is left to
     * resetState.
     */
    public static void resetAll() {
        for (PlayerState cur = head; cur != null; cur = cur.next) {
            cur.reset();
        }
        clearSlots();
    }

    /**
     * Rewinds frame and every track to its first keyframe and clears all flags, the active-track
     * mask and nextId. The flag and mask clears sit inside the track loop, so a cinematic with no
     * tracks keeps its flags.
     */
    private void reset() {

        frame = 0;
        for (int i = 0, length = tracks.length; i < length; i++) {
            trackPos[i] = trackStart[i];
            flags = 0;
            activeTracks = 0;
        }
        nextId = -1;
    }

    private static void append(PlayerState p) {
        if (head == null) {
            head = p;
            return;
        }
        PlayerState last;
        for (last = head; last.next != null; last = last.next)
            ;

        last.next = p;
    }

    /**
     * Little-endian signed 16-bit read: bytes 0x34 0x12 give 0x1234 (4660), bytes 0xFF 0xFF give
     * -1.
     */
    private static short readShort(byte[] bs, int i) {
        return (short) ((bs[i] & 0xff) + ((bs[i + 1] & 0xff) << 8));
    }

    /**
     * Opcodes 100 and up index operandSizes from 0; opcodes arrive as signed bytes, so they never
     * exceed 127.
     */
    static int lookupSize(int i) {

        return CommandTable.operandSizes[i - 100];
    }

    // operand byte count of a script opcode
    private static int operandSize(int op) {
        // Cases 11, 12, 21, 31 and 41 fall through into 22 and 25, so those five take 4 bytes and
        // 22 and 25 take 2. Opcodes 34 to 36 take 4, 6 and 8 bytes and 37 to 39 take 2, 4 and 6,
        // since + binds tighter than <<: for 35, ((1 + 1) << 1) + 2 = 6. Unlisted opcodes below
        // 100 take none.
        int size = 0;
        // Only this table path can yield the -1 that load asserts on.
        if (op >= 100) {
            size = lookupSize(op);
        } else {
            switch (op) {
                case 41:
                case 31:
                case 21:
                case 12:
                case 11:
                    size += 2;
                case 22:
                case 25:
                    size += 2;
                    break;
                case 99:
                    size += 8;
                    break;
                case 24:
                case 23:
                case 44:
                case 43:
                    size += 4;
                    break;
                case 34:
                case 35:
                case 36:
                    size += ((op - 34) % 3 + 1 << 1) + 2;
                    break;
                case 37:
                case 38:
                case 39:
                    size += ((op - 34) % 3 + 1 << 1) + 0;
                    break;
                case 32:
                case 42:
                    size++;
                    break;
            }
        }
        return size;
    }

    // parses all cinematics; each track keeps its own copy of its script bytes
    public static void load(byte[] bs) {
        // Replaces the whole list and clears slots at the end. Layout: a count byte, then per
        // cinematic a 16-bit id, a track-count byte and two skipped bytes; per track a target
        // byte, a detail byte, two more bytes for targets 2 and 3, a 16-bit keyframe count, then
        // keyframes of a 16-bit frame, an op-count byte and ops each followed by operandSize
        // bytes.
        head = null;
        int pos = 0;
        // The count is a signed byte, so a value above 127 reads as negative and no cinematic is
        // created.
        short count = bs[pos++];
        for (int t = 0; t < count; t++) {
            PlayerState cinematic = new PlayerState();
            append(cinematic);
            cinematic.cinematicId = readShort(bs, pos);
            pos += 2;
            byte trackCount = bs[pos++];
            cinematic.tracks = new byte[trackCount][];
            cinematic.trackStart = new int[trackCount];
            cinematic.trackPos = new int[trackCount];
            cinematic.frame = 0;
            pos += 2;
            for (int k = 0; k < trackCount; k++) {
                // Starting the copy at trackBegin keeps the header in each track's bytes, so step,
                // initTracks and readPosition read the target and actor id from offset 0.
                int trackBegin = pos;
                byte target = bs[pos++];
                pos++;
                switch (target) {
                    case 2:
                        pos += 2;
                        break;
                    case 3:
                        pos += 2;
                        break;
                }
                short opCount = readShort(bs, pos);
                pos += 2;
                int startPos = pos;
                // Keyframes are walked only to find where the track ends; operands are skipped by
                // operandSize, so a wrong size shifts every later track and cinematic.
                for (int opIdx = 0; opIdx < opCount; opIdx++) {
                    pos += 2;
                    byte argc = bs[pos++];
                    for (int argIdx = 0; argIdx < argc; argIdx++) {
                        int size = operandSize(bs[pos++]);
                        if (size == -1) {
                            GameCanvas.checkAssert(false, "assert failed");
                        }
                        pos += size;
                    }
                }
                int trackLength = pos - trackBegin;
                cinematic.tracks[k] = new byte[trackLength];
                System.arraycopy(bs, trackBegin, cinematic.tracks[k], 0, trackLength);
                // Offsets are relative to the copy and point just past the header, at the first
                // keyframe.
                cinematic.trackStart[k] = startPos - trackBegin;
                cinematic.trackPos[k] = startPos - trackBegin;
            }
        }
        PlayerState.clearSlots();
    }

    /**
     * Called once per frame; returns true when a playing cinematic has flag 1, checked after
     * stepping it, so one that finished this frame still counts unless reset cleared its flags.
     */
    public static boolean updateAll() {
        sawSpecial = false;
        PlayerState cur = head;

        // A skip can only begin while no delay runs and no end is pending.
        if (GameCanvas.delayTimer <= 0 && !GameCanvas.pendingEnd && GameCanvas.isKeyPressed(19)) {
            skipping = true;
        }
        while (cur != null) {
            if (cur.hasFlag(65536)) {
                // A flag-2 cinematic is run to its end within this call. Any other playing
                // cinematic clears skipping, so flag-2 cinematics later in the list step normally.
                if (skipping && cur.hasFlag(2)) {
                    // jump to the end of this noskip part and finish it
                    GameCanvas.triggerEvent(28);
                    while (cur.hasFlag(65536)) {
                        cur.step();
                    }
                } else {
                    skipping = false;
                    cur.step();
                    // mirrorFlag is only set on normal steps, not during a skip.
                    GameCanvas.mirrorFlag = true;
                }
                if (cur.hasFlag(1)) {
                    sawSpecial = true;
                }
            }
            cur = cur.next;
        }
        if (skipping) {
            skipping = false;
        }
        return sawSpecial;
    }

    /**
     * Empties all 32 cache entries and cancels the pending move each cached actor got from step,
     * then takes cap flag 8388608 off the camera actor; start runs this each time.
     */
    public static void resetState() {
        for (int i = 0; i < 32; i++) {
            lastX[i] = -1;
            lastY[i] = -1;
            if (lastActors[i] != null) {
                lastActors[i].setPendingMove(-1, -1);
            }
            lastActors[i] = null;
        }
        ActorManager.cameraActor.removeCapFlag(8388608);
    }

    // --------------------------------------------------------------------------------------------
    // running one frame of this cinematic: move tracks, fire due events, finish when done
    // --------------------------------------------------------------------------------------------
    private void step() {
        // Tracks advance when no prompt is waited on, or during a skip while a flag-2 cinematic
        // plays (&& binds tighter than ||); otherwise the else branch waits for the prompt key and
        // frame does not move.
        if (activeTrack < 0 || isAnyPaused() && skipping) {

            savedFrame = -1;
            // While a delay runs nothing advances; updateSlots' fast-forward loop counts the delay
            // down itself.
            if (GameCanvas.delayTimer > 0) {
                return;
            }
            // A pending end becomes a 10-step delay that takes effect from the next call; this
            // call still runs its tracks.
            if (GameCanvas.pendingEnd) {
                GameCanvas.delayTimer = 10;
                GameCanvas.pendingEnd = false;
            }
            int length = tracks.length;
            // Stays true only if every track is out of script or skipped for a missing actor, and
            // then finish runs after this pass.
            boolean stillRunning = true;
            // activeTracks is a 32-bit mask and Java masks shift counts to 5 bits, so track 32
            // would share track 0's bit.
            if (length > 32) {
                GameCanvas.checkAssert(false, "assert failed");
                GameCanvas.logError("cinematic can't support track more than 32");
            }

            for (int trackIdx = 0; trackIdx < length; trackIdx++) {
                ActorManager actor = null;
                int off = 0;
                byte[] bs = tracks[trackIdx];
                byte target = bs[off++];
                byte detail = bs[off++];
                switch (target) {
                    case 1:
                        actor = ActorManager.cameraActor;
                        break;
                    case 2:
                        int id = (bs[off] & 0xff) + ((bs[off + 1] & 0xff) << 8);
                        off += 2;
                        // A track whose actor is absent is skipped this frame and does not keep
                        // the cinematic running.
                        actor = ActorManager.findActor(id);
                        if (actor == null) {
                            continue;
                        }
                        break;
                    case 3:
                        off += 2;
                        break;
                }
                // Exhausted actor tracks reach finishTrack on every frame, but it only acts while
                // the track's bit is still set, so the restore happens once.
                if (trackPos[trackIdx] >= bs.length) {
                    // script bytes ran out: finalise the track
                    if (target == 2) {
                        finishTrack(trackIdx, actor);
                    }
                } else {
                    // This track still has keyframes, so the cinematic keeps playing; its actor
                    // stays held and marked with cap flag 8388608 until finishTrack removes it.
                    stillRunning = false;
                    if (actor != null) {
                        actor.setHeld(true);
                        actor.addCapFlag(8388608);
                        activeTracks |= 1 << trackIdx;
                    }
                    off += 2;
                    int pos = trackPos[trackIdx];
                    short keyFrame = readShort(bs, pos);
                    // The same keyframe is read on every frame until frame reaches it: move ops
                    // run each time, one-shot ops only when atFrame, and trackPos moves on only
                    // then. A keyframe already below frame never matches, so its track stays
                    // there.
                    boolean atFrame = frame == keyFrame;
                    pos += 2;
                    byte opCount = bs[pos++];
                    for (int opIdx = 0; opIdx < opCount; opIdx++) {
                        byte op = bs[pos++];
                        int argPos = pos;
                        short a1, a2, a3, a4;
                        switch (op) {
                            case 11:
                            case 12:
                            case 21:
                            case 31:
                            case 41: {
                                short targetX = 0;
                                short targetY = 0;
                                a3 = -1;
                                a1 = readShort(bs, argPos);
                                argPos += 2;
                                a2 = readShort(bs, argPos);
                                argPos += 2;
                                // This runs on every frame up to the keyframe, not only at it.
                                // Once frame is past keyFrame, a3 stays -1 and the op does nothing.
                                if (frame <= keyFrame) {
                                    targetX = a1;
                                    targetY = a2;
                                    a3 = keyFrame;
                                }

                                if (a3 < 0 || actor == null) {
                                    break;
                                }
                                if (target == 1) {
                                    // For target 1 the move starts from ActorManager.cameraX
                                    // and cameraY instead of the actor's own position, ends in
                                    // setCamera, and skips the per-track cache below.
                                    actor.setPosXY(ActorManager.cameraX + (targetX - ActorManager.cameraX) / (a3 - frame + 1),
                                            ActorManager.cameraY + (targetY - ActorManager.cameraY) / (a3 - frame + 1));
                                    ActorManager.setCamera(actor.posX, actor.posY);

                                    break;
                                }
                                // If something moved the actor on both axes since the last step,
                                // it is put back on the cached path position before this move.
                                if ((lastX[trackIdx] != -1 || lastY[trackIdx] != -1) && actor.posX != lastX[trackIdx]
                                        && actor.posY != lastY[trackIdx]) {
                                    actor.setPosXY(lastX[trackIdx], lastY[trackIdx]);
                                }

                                // Each frame covers an equal share of the remaining distance, so
                                // the actor lands exactly on the target at the keyframe. Example:
                                // x 0, target 100, frame 0, keyFrame 4: 100 / 5 gives 20, then 40,
                                // 60, 80, and 100 at frame 4.
                                actor.setPosXY(actor.posX + (targetX - actor.posX) / (a3 - frame + 1), actor.posY + (targetY - actor.posY) / (a3 - frame + 1));

                                lastX[trackIdx] = actor.posX;
                                lastY[trackIdx] = actor.posY;
                                lastActors[trackIdx] = actor;
                                // resetState cancels this pending move; finishTrack flushes it for
                                // the player.
                                actor.setPendingMove(lastX[trackIdx], lastY[trackIdx]);
                                if (target == 1) {
                                    ActorManager.setCamera(actor.posX, actor.posY);
                                }

                                break;
                            }
                            case 102: {
                                // Switches 0 to 7 are set on or off, higher values fire an event
                                // instead; nothing fires during a skip.
                                if (atFrame && !skipping) {
                                    a1 = readShort(bs, argPos);
                                    argPos += 2;
                                    a2 = readShort(bs, argPos);
                                    argPos += 2;
                                    if (a1 <= 7) {
                                        GameCanvas.setSwitch(a1, a2 == 1);
                                    } else {
                                        GameCanvas.triggerEvent(a1);
                                    }
                                }
                                break;
                            }
                            // Not gated on atFrame, so tryMoveTo is called on every frame until
                            // the keyframe is reached.
                            case 115: {
                                a1 = readShort(bs, argPos);
                                argPos += 2;
                                a2 = readShort(bs, argPos);
                                actor.tryMoveTo(a1, a2);
                                break;
                            }
                            case 23:
                            case 43: {

                                if (atFrame) {
                                    int mask = (bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8) + ((bs[argPos + 2] & 0xff) << 16)
                                            + ((bs[argPos + 3] & 0xff) << 24);
                                    // Operands are 4 little-endian bytes. For opcode 23 only, a
                                    // mask with bit 0x800000 also gets 1024; opcode 43 applies the
                                    // mask unchanged.
                                    if (op == 23 && (mask & 0x800000) == 8388608) {
                                        mask |= 1024;
                                    }
                                    actor.addCapFlag(mask);
                                }
                                break;
                            }
                            case 24:
                            case 44: {
                                if (atFrame) {
                                    int mask = (bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8) + ((bs[argPos + 2] & 0xff) << 16)
                                            + ((bs[argPos + 3] & 0xff) << 24);
                                    // Same rule as 23 and 43, with the flags removed instead of
                                    // added.
                                    if (op == 24 && (mask & 0x800000) == 8388608) {
                                        mask |= 1024;
                                    }
                                    actor.removeCapFlag(mask);
                                }
                                break;
                            }
                            case 22: {
                                if (atFrame) {
                                    actor.resetAnimation(readShort(bs, argPos));
                                }
                                break;
                            }
                            case 103: {
                                if (atFrame) {
                                    a1 = readShort(bs, argPos);
                                    argPos += 2;
                                    // Operand 0 calls setMusic(0); any other value stops all
                                    // sound.
                                    if (a1 == 0) {
                                        GameCanvas.setMusic(0);
                                    } else {
                                        GameCanvas.stopAllSound();
                                    }
                                }
                                break;
                            }
                            case 104: {
                                if (atFrame) {
                                    a1 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    a2 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    if (!skipping) {
                                        // Nothing is set during a skip; the fifth operand byte
                                        // gives the boolean, true when it is 0.
                                        ActorManager.setDuration(a1, a2, (bs[argPos] & 0xff) == 0);
                                    }

                                    argPos++;
                                }
                                break;
                            }
                            case 105: {
                                if (atFrame) {
                                    a1 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    a2 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    a3 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    // Effect 21 plays only outside a skip and when isInRange
                                    // accepts the second and third operands against 0 and
                                    // currentState + 1.
                                    if (!skipping && GameCanvas.isInRange(0, 1 + GameCanvas.currentState, a2, a3)) {
                                        GameCanvas.playEffect(21);
                                    }
                                }
                                break;
                            }
                            case 106: {
                                if (atFrame) {
                                    a1 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    a2 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    a3 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    a4 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    // The track's own actor receives the four operands and is also
                                    // passed as the source.
                                    actor.handleCommand(a1, a2, a3, a4, actor);
                                }
                                break;
                            }
                            case 112: {
                                if (atFrame) {
                                    a1 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    a2 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    a3 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    a4 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    short state = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    ActorManager receiver = null;
                                    // The receiver is the actor with id a1, falling back to the
                                    // player when a1 is 0 or less or no actor matches; the track's
                                    // actor is passed as the source.
                                    if (a1 > 0) {
                                        receiver = ActorManager.findActor(a1);
                                    }
                                    if (receiver == null) {
                                        receiver = ActorManager.player;
                                    }
                                    if (receiver != null) {
                                        receiver.handleCommand(a2, a3, a4, state, actor);
                                    }
                                }
                                break;
                            }
                            case 107: {
                                if (atFrame) {
                                    a1 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    a2 = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    int kind = (bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8) + ((bs[argPos + 2] & 0xff) << 16) + ((bs[argPos + 3] & 0xff) << 24);
                                    argPos += 4;
                                    short left = (short) ((bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8));
                                    argPos += 2;
                                    int top = (bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8) + ((bs[argPos + 2] & 0xff) << 16) + ((bs[argPos + 3] & 0xff) << 24);
                                    argPos += 4;
                                    int duration = (bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8) + ((bs[argPos + 2] & 0xff) << 16) + ((bs[argPos + 3] & 0xff) << 24);
                                    argPos += 4;
                                    int slotTarget = (bs[argPos] & 0xff) + ((bs[argPos + 1] & 0xff) << 8) + ((bs[argPos + 2] & 0xff) << 16) + ((bs[argPos + 3] & 0xff) << 24);
                                    argPos += 4;
                                    // The slot is owned by this cinematic's id, so this
                                    // cinematic's updateSlots resolves it and its finish releases
                                    // it.
                                    addSlot(a1, a2, kind, left, top, duration, slotTarget, cinematicId);
                                }
                                break;
                            }
                        }
                        // pos advances by the table size whatever the case read, so each case must
                        // agree with operandSize or later ops are misread.
                        pos += operandSize(op);
                    }
                    // Only on reaching the keyframe does the track move on to the next one.
                    if (atFrame) {
                        trackPos[trackIdx] = pos;
                    }
                }
            }
            // frame advances even on the finishing pass, and updateSlots still runs after finish.
            frame++;
            if (stillRunning) {
                finish();
            }
            updateSlots(cinematicId);
        } else {
            // waiting on activeTrack's key
            ActorManager unit = ActorManager.player.getChild();
            // The child's animation frame is saved on the first waiting step; it shows one frame
            // higher while the overlay panel marks activeTrack as active.
            if (savedFrame == -1) {
                savedFrame = unit.getAnimFrame();
            }
            if (GameCanvas.overlayPanel != null && GameCanvas.overlayPanel.isActive(activeTrack)) {
                unit.setAnimation(savedFrame + 1);
            } else {
                unit.setAnimation(savedFrame);
            }
            // Key 6 + activeTrack confirms, and prompt 5 also accepts key 5; clearing activeTrack
            // and savedFrame lets the next step advance the tracks again.
            if (GameCanvas.isKeyPressed(6 + activeTrack) || activeTrack == 5 && GameCanvas.isKeyPressed(5)) {
                activeTrack = -1;
                lastTrack = -1;
                savedTrack = -1;
                ActorManager.player.confirmChild();
                savedFrame = -1;
            }
        }
    }

    /**
     * Called by step once all tracks are out of script; it releases this cinematic's slots,
     * restores its actors and may start a chained cinematic.
     */
    public void finish() {
        // Clearing the playing flag is what updateAll's skip loop and updateSlots' fast-forward wait
        // on; flag 8's reset below clears the finished flag again.
        addFlags(131072);
        clearFlags(65536);
        // Read before reset can clear flag 2, so the scene opened by start is still closed at the
        // end.
        boolean noSkip = hasFlag(2);
        // chainNext true lets a type-2 slot owned by this cinematic name the next one; nothing is
        // released while endSlot is positive.
        releaseSlots(cinematicId, true);
        initTracks();
        activeTrack = -1;
        // Flag 8 makes the cinematic startable again. reset also sets nextId and all flags back,
        // so with flag 8 no chained start follows and flag 4 is not passed on.
        if (hasFlag(8)) {
            reset();
        }
        // No chained start happens during a skip.
        if (nextId >= 0 && !skipping) {
            PlayerState nextCinematic = findById(nextId);
            if (hasFlag(4)) {
                nextCinematic.addFlags(4);
            }
            nextCinematic.start();
            nextId = -1;
        }
        ActorManager.clearFlags(ActorManager.FAST_FORWARD);
        if (noSkip) {
            GameCanvas.showScene(-1, -2, false);
        }
    }

    /**
     * Ends every track whatever its position: camera tracks lose cap flag 8388608 and actor tracks
     * go through finishTrack; target 3 tracks are left alone. finishTrack returns before touching
     * the actor when the track's bit is clear.
     */
    void initTracks() {
        for (int trackIdx = 0, length = tracks.length; trackIdx < length; trackIdx++) {
            int off = 0;
            byte[] bs = tracks[trackIdx];
            byte target = bs[off++];
            byte detail = bs[off++];
            switch (target) {
                case 1:
                    ActorManager.cameraActor.removeCapFlag(8388608);

                    break;
                case 2:
                    int id = (bs[off] & 0xff)
                            + ((bs[off + 1] & 0xff) << 8);
                    off += 2;
                    finishTrack(trackIdx, ActorManager.findActor(id));
                    break;
            }
        }
    }

    /**
     * Clears the track's bit first, so a second call for the same track returns at once. An answer
     * of 1 from handleCommand(20, ...) skips all restoring; cap flag 8388608 is removed whenever
     * the bit check passes.
     */
    public void finishTrack(int trackIdx, ActorManager actor) {
        if ((activeTracks & (1 << trackIdx)) == 0) {
            return;
        }
        activeTracks &= ~(1 << trackIdx);
        if (1 != actor.handleCommand(20, 0, 0, 0, null)) {
            if (actor.defaultAnimation != 0xFADEBEAD) {
                // Read before changeAnimation runs, so the check below uses the flag as it was
                // before the restore.
                boolean wasCapped = actor.hasCapFlag(0x20000000);
                // The high half is passed unshifted: defaultAnimation 0x00050003 gives 0x00050000
                // and 3.
                actor.changeAnimation(actor.getAnimFrame(), actor.defaultAnimation & ~0xffff, actor.defaultAnimation & 0x0000ffff);
                if (actor == ActorManager.player) {
                    // For a player with cap 0x20000000, body height is reset, tileY is recomputed
                    // as posY minus probeOffset, and the sprite steps back one frame.
                    if (wasCapped) {
                        actor.setBodyHeight(-1);
                        int offset = actor.probeOffset();
                        actor.setTileY(actor.posY - offset);
                        actor.clearAll();
                        actor.sprite.setFrame(actor.sprite.getFrame() - 1);
                    }
                    actor.flushPendingMove();
                    // moveToCell(0, 0) runs only when the player's flags3 is 0 or 131072.
                    if (ActorManager.player.flags3 == 0 || ActorManager.player.flags3 == 131072) {
                        actor.moveToCell(0, 0);
                    }
                }
            } else if (actor == ActorManager.player) {
                // When defaultAnimation equals 0xFADEBEAD, the player gets event 22 instead of an
                // animation change.
                actor.dispatchEvent(22);
            }
        }

        actor.removeCapFlag(8388608);
    }

    // returns the player's pending opcode-21 target from its current keyframe, or null
    public int[] readPosition(int[] out) {
        // Only target-2 tracks whose actor is the player are read: a missing actor breaks out of
        // the switch, and other targets reach default with actor null. The first opcode 21 in the
        // current keyframe fills out with x and y whether or not frame has reached it, and out
        // itself is returned.
        ActorManager actor = null;
        for (int length = tracks.length, i = 0; i < length; i++) {
            actor = null;
            int off = 0;
            byte[] bs = tracks[i];
            byte target = bs[off++];
            byte detail = bs[off++];
            switch (target) {
                case 2:
                    int id = (bs[off] & 0xff) + ((bs[off + 1] & 0xff) << 8);
                    off += 2;
                    actor = ActorManager.findActor(id);
                    if (actor == null) {
                        break;
                    }
                default:
                    if (actor != ActorManager.player) {
                        break;
                    }
                    // An exhausted track has no keyframe left to read.
                    if (trackPos[i] >= bs.length) {
                        break;
                    }
                    off += 2;
                    int pos = trackPos[i];
                    pos += 2;
                    byte opCount = bs[pos++];
                    int opIdx = 0;
                    while (opIdx < opCount) {
                        byte op = bs[pos++];
                        int argPos = pos;
                        switch (op) {
                            case 21: {
                                short a1 = readShort(bs, argPos);
                                argPos += 2;
                                short a2 = readShort(bs, argPos);
                                argPos += 2;
                                out[0] = a1;
                                out[1] = a2;
                                return out;
                            }
                        }
                        pos += operandSize(op);
                        opIdx++;
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * A slot counts as free when index 0 is -1, the only field addSlot checks; clearing the owner
     * keeps releaseSlots and updateSlots from matching it.
     */
    public static void clearSlots() {
        endSlot = -1;
        for (int i = 0; i < 20; i++) {
            slots[i][0] = -1;
            slots[i][8] = -1;
        }
    }

    /**
     * Frees every slot owned by id. With chainNext, each type-2 slot sets nextId from its next id,
     * so the last such slot in table order wins; 0 or less stores -1.
     */
    public void releaseSlots(int id, boolean chainNext) {
        if (endSlot > 0) {
            return;
        }
        for (int slotIdx = 0; slotIdx < 20; slotIdx++) {
            if (slots[slotIdx][8] == id) {
                if (slots[slotIdx][1] == 2 && chainNext) {
                    nextId = slots[slotIdx][0];
                    if (nextId <= 0) {
                        nextId = -1;
                    }
                }
                slots[slotIdx][0] = -1;
                slots[slotIdx][8] = -1;
            }
        }
    }

    /**
     * Fills the first free slot; when all 20 are in use the request is dropped, though updateView
     * still runs. The last parameter is the owner id and shadows the static endSlot, hence
     * PlayerState.endSlot below; an id of -1 leaves the slot looking free.
     */
    public static void addSlot(int id, int type, int kind, int x, int y, int duration, int target, int endSlot) {
        int slot = 0;
        while (slot < 20) {
            if (slots[slot][0] != -1) {
                slot++;
                continue;
            }
            slots[slot][0] = id;
            slots[slot][1] = type;
            slots[slot][2] = kind;
            // 1 << kind is 2048 for kind 11, and for kind 43 as shift counts are masked to 5 bits,
            // which picks a random kind; a random 0 is then rolled again by the next check, as
            // kind 0 always is.
            if (1 << slots[slot][2] == 2048) {
                slots[slot][2] = GameCanvas.randomRange(0, 9);
            }
            if (slots[slot][2] == 0) {
                slots[slot][2] = GameCanvas.randomRange(1, 9);
            }
            slots[slot][3] = x;
            slots[slot][4] = y;
            slots[slot][5] = duration;
            // The count is capped at ScreenConfig.maxValue; slotCounts keeps this capped start
            // value while index 5 is counted down.
            if (slots[slot][5] > ScreenConfig.maxValue) {
                slots[slot][5] = ScreenConfig.maxValue;
            }
            slots[slot][6] = target;
            slots[slot][7] = ActorManager.frameCounter;
            slots[slot][8] = endSlot;
            // A slot with no timeout (x of -1) records its owner in the static endSlot, which then
            // blocks releaseSlots.
            if (x == -1) {
                PlayerState.endSlot = endSlot;
            }
            slotCounts[slot] = slots[slot][5];
            break;
        }
        GameCanvas.updateView();
    }

    /**
     * Resolves at most one finished slot owned by id per call, then stops. Types 0 and 3 are input
     * prompts shown through the player's child widget, type 2 is a timer, and other types are
     * never finished here.
     */
    public void updateSlots(int id) {
        for (int i = 0; i < 20; i++) {
            int done = 0;
            if (slots[i][8] != id || slots[i][0] == -1) {
                continue;
            }
            // true while the slot's timeout has not run out, or it has none
            boolean inTime = false;
            // Example: start frame 100 with timeout 30 stays in time up to frameCounter 129. A
            // timeout of -1 keeps the slot in time forever, so such a timer never fires.
            if (ActorManager.frameCounter - slots[i][7] < slots[i][3]) {
                inTime = true;
            }
            inTime |= slots[i][3] == -1;
            int mode = slots[i][4];
            switch (slots[i][1]) {
                case 0:
                case 3:
                    ActorManager player = ActorManager.player;
                    if (inTime) {
                        // On the frame the slot was added, modes 0, 3 and 4 create the widget, on
                        // the left when the start count is above 1 and above the player with the
                        // timeout otherwise, and both stats get the count; other modes drop the
                        // child.
                        if (slots[i][7] == ActorManager.frameCounter) {
                            int timeout = slots[i][3];
                            if (0 == mode || 3 == mode || 4 == mode) {
                                ActorManager widget = null;
                                if (slotCounts[i] > 1) {
                                    widget = player.createWidgetLeft(slots[i][2], -1);
                                } else {
                                    widget = player.createWidgetAbove(slots[i][2], timeout);
                                }
                                player.setChild(widget);
                                widget.stats[0] = (widget.stats[1] = slotCounts[i]);
                                if (3 == mode) {
                                    player.getChild().setPosXY(player.posX + slots[i][5], player.posY + slots[i][6]);
                                }
                            } else {
                                player.setChild(null);
                            }
                        } else {
                            // On later frames, flag 1 on this cinematic destroys the child before
                            // tickChild; mode 4 places the child by the collision box, at the left
                            // edge for player kind 8 and at the top edge otherwise.
                            if (hasFlag(1) && player.getChild() != null) {
                                player.getChild().destroyActor();
                            }
                            player.tickChild();
                            if (4 == mode) {
                                player.getCollisionBox();
                                if (player.kind == 8) {
                                    player.getChild().setPosXY(player.bounds[0] - GameConfig.rowOffset * 2, player.posY);
                                } else {
                                    player.getChild().setPosXY(player.posX, player.bounds[1] - GameConfig.rowOffset * 2);
                                }
                            }
                        }
                        // This placement comes last, so each frame the child ends at the camera
                        // plus the icon pop-up offset, whatever the mode set before.
                        player.getChild().setPosXY(ActorManager.cameraX + TouchInput.iconPopUpX, ActorManager.cameraY + TouchInput.iconPopUpY);
                        // The input bit 1 << kind answers the prompt. A type-3 slot needs that
                        // many answers: count 3 goes to 2, 1 and 0, and only the third finishes
                        // it.
                        if (ActorManager.consumeFlags(1 << slots[i][2], false)) {
                            if (slots[i][1] == 3) {
                                slots[i][5]--;
                                player.getChild().stats[1] = slots[i][5];
                                if (slots[i][5] > 0) {
                                    break;
                                }
                            }
                            done = 1;
                            if (player.getChild() != null) {
                                player.confirmChild();
                            }
                        }
                    } else {
                        // Timing out only cancels the child widget; the slot stays in the table
                        // because done stays 0.
                        if (player.getChild() != null) {
                            player.cancelChild();
                        }
                    }
                    break;
                case 2:
                    // A timer slot finishes on the first call after its timeout has passed.
                    if (!inTime) {
                        done = 1;
                    }
                    break;
            }
            // endSlot is cleared before releaseSlots, which would free nothing while it is
            // positive; chainNext is false, so the nextId taken from the finished slot stands.
            if (done != 0) {
                GameCanvas.clearPromptState();
                nextId = slots[i][0];
                if (nextId <= 0) {
                    nextId = -1;
                }
                if (endSlot > 0) {
                    endSlot = -1;
                }
                releaseSlots(slots[i][8], false);
                // With the speed flag set, the cinematic is stepped straight to its end; each pass
                // stands for a frame, so a running delay counts down as it does in play.
                if (ActorManager.hasFlag(ActorManager.FAST_FORWARD)) {
                    while (hasFlag(65536)) {
                        if (GameCanvas.delayTimer > 0) {
                            GameCanvas.delayTimer--;
                        }
                        step();
                    }
                }
                break;
            }
        }
    }

}
