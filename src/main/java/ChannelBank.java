/**
 * Keeps one process-wide set of static settings and Sprite arrays that every instance reads and
 * overwrites. The constructor fills the numeric settings, and init then allocates the arrays when
 * asked and fills each Sprite. The constructor has to run before init: until then every count is
 * 0, so init would allocate zero-length arrays. Calling init with create false before any call
 * with create true hits null arrays.
 */
public class ChannelBank {
    public static final int ROLE_PULSE = 1;
    public static final int ROLE_SILENT = 0;
    public static final int FLAG_F = 0;
    public static final int FLAG_H = 1;
    public static final int FLAG_D = 1;
    public static final int FLAG_R = 1;
    public static final int FLAG_J = 0;
    public static final int FLAG_M = 0;
    public static final int DELTA_NEG_SEVEN = -7;
    public static final int DELTA_NEG_SIX = -6;
    public static int defaultLevel;
    public static int baseDuration;
    public static int halfDuration;
    public static int cycleLength;
    public static int halfCycle;
    public static int quarterCycle;
    public static int startLevel;
    public static int attackSteps;
    public static int decaySteps;
    public static int sustainSteps;
    public static int releaseSteps;
    public static int sweepSteps;
    public static int pulseWidth;
    public static int noiseSteps;
    public static int waveSteps;
    public static int lfoSteps;
    public static int tickLength;
    public static int bendSteps;
    public static int dutySteps;
    public static int gateSteps;
    public static int volumeSteps;
    public static int panSteps;
    public static int maxVolume;
    public static int periodCount;
    public static int loopCount;
    public static int channelCount;
    public static int pairCount;
    public static int slotCount;
    public static Sprite[] channels;
    public static Sprite[] wideChannels;
    public static Sprite[] bufferChannels;
    public static Sprite[] lfoChannels;
    public static Sprite[] sweepChannels;
    public static Sprite[] pairChannels;
    public static Sprite mainChannel;
    public static Sprite auxChannel;

    // Every construction resets the shared settings to their defaults.
    public ChannelBank() {
        defaultLevel = 16;
        baseDuration = 16;
        cycleLength = 16;
        // With baseDuration and cycleLength both 16, halfDuration and halfCycle come out as 8.
        halfDuration = baseDuration >> 1;
        halfCycle = cycleLength >> 1;
        // This is halfDuration minus half of it, rounded so an odd value keeps the larger part: 8
        // - 4 = 4 here, and 9 would give 9 - 4 = 5.
        quarterCycle = halfDuration - (halfDuration >> 1);
        startLevel = 16;
        attackSteps = 24;
        decaySteps = 24;
        sustainSteps = 4;
        releaseSteps = 16;
        sweepSteps = 16;
        pulseWidth = 9;
        noiseSteps = 32;
        waveSteps = 32;
        lfoSteps = 6;
        tickLength = 16;
        bendSteps = 16;
        dutySteps = 4;
        gateSteps = 16;
        volumeSteps = 16;
        panSteps = 8;
        maxVolume = 56;
        periodCount = 53;
        loopCount = 2;
        channelCount = 5;
        pairCount = 2;
        slotCount = 8;
    }

    /**
     * When create is false every slot must already hold a Sprite; a null slot fails inside
     * configureChannel.
     */
    public void initChannels(Sprite[] array, int state, int speed, int maxSpeed, int turnCounter, int frameCount, boolean create) {
        for (int i = 0; i < array.length; i++) {
            if (create) {
                // With create true, any Sprite already in the slot is replaced by a new one rather
                // than reused.
                array[i] = new Sprite();
            }
            configureChannel(array[i], state, speed, maxSpeed, turnCounter, frameCount);
        }
    }

    public void configureChannel(Sprite entity, int state, int speed, int maxSpeed, int turnCounter, int frameCount) {
        int startX = 256;
        int startY = 256;
        entity.posX = GalaxyCanvas.randomInt(startX);
        entity.posY = GalaxyCanvas.randomInt(startY);
        // Position in 8-bit fixed point
        entity.fixedX = entity.posX << 8;
        entity.fixedY = entity.posY << 8;
        entity.mode = state;
        entity.speed = speed;
        entity.frameIndex = GalaxyCanvas.randomInt(defaultLevel);
        entity.range = maxSpeed;
        // Both range and limit take maxSpeed. Callers pass -1 here for the lfo, pair and aux
        // channels.
        entity.limit = maxSpeed;
        entity.accel = turnCounter;
        entity.nextFrameTime = GalaxyCanvas.randomInt(2000);
        entity.frameCount = frameCount;
        // Each mode draws frameCounter from its own setting: 0 uses sustainSteps (4), 1 uses
        // pulseWidth (9), 4 uses dutySteps (4) and 5 uses panSteps (8). Modes 3 and 6 start at 0.
        // Any other mode, 2 included, leaves frameCounter as it was.
        switch (entity.mode) {
            case 0:
                entity.frameCounter = GalaxyCanvas.randomInt(sustainSteps);
                return;
            case 1:
                entity.frameCounter = GalaxyCanvas.randomInt(pulseWidth);
                return;
            case 3:
                entity.frameCounter = 0;
                return;
            case 4:
                entity.frameCounter = GalaxyCanvas.randomInt(dutySteps);
                return;
            case 5:
                entity.frameCounter = GalaxyCanvas.randomInt(panSteps);
                return;
            case 6:
                entity.frameCounter = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Unlike configureChannel, this uses no random values: position, frame state and active all
     * become 0, and range and limit become -1.
     */
    public void resetChannels(Sprite[] array, int state, int speed, boolean create) {
        for (int i = 0; i < array.length; i++) {
            if (create) {
                array[i] = new Sprite();
            }
            array[i].posX = 0;
            array[i].posY = 0;
            array[i].fixedX = 0;
            array[i].fixedY = 0;
            array[i].mode = state;
            array[i].speed = speed;
            array[i].frameIndex = 0;
            array[i].frameCounter = 0;
            Sprite channel = array[i];
            array[i].limit = -1;
            channel.range = -1;
            array[i].active = 0;
        }
    }

    public void init(int level, boolean create) {
        if (create) {
            channels = new Sprite[channelCount];
            wideChannels = new Sprite[slotCount];
            // The buffer array is always 40 long, whatever the counts are set to.
            bufferChannels = new Sprite[40];
            lfoChannels = new Sprite[channelCount];
            sweepChannels = new Sprite[channelCount];
            pairChannels = new Sprite[pairCount];
            mainChannel = new Sprite();
            auxChannel = new Sprite();
        }
        // The channel arrays use modes 0, 3, 4 and 5 in turn. Only the lfo channels get a
        // frameCount, from lfoSteps.
        initChannels(channels, 0, 512, 100, 150, 0, create);
        initChannels(lfoChannels, 3, 512, -1, 0, lfoSteps, create);
        initChannels(sweepChannels, 4, 768, 10, 20, 0, create);
        initChannels(pairChannels, 5, 256, -1, 10, 0, create);
        // mainChannel and auxChannel are reconfigured on every call, so with create false they
        // must already exist from an earlier call with create true.
        configureChannel(mainChannel, 6, 256, 1000, 5000, loopCount);
        configureChannel(auxChannel, 0, 256, -1, 0, 0);
        // wideChannels and bufferChannels are both set to mode 2 and differ only in speed: 2048
        // against 512.
        resetChannels(wideChannels, 2, 2048, create);
        resetChannels(bufferChannels, 2, 512, create);
    }
}
