package dorsafen.nmp.sdk.calibration;

/**
 * One generic entry of the device profiles: the CPU it fits and the bitrate cap it gives.
 */
class GenericProfile {
    int CPUCores;
    int CPUNeon;
    int CPUFreq;
    int MaxBitrate;
}
