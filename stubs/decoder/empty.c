/* Stand-in for the FFmpeg libraries avutil-54, avcodec-56, avformat-56, swresample-1 and swscale-3:
 * built empty, so that the screens that load them start; tutorial02.c does the stand-in's work. */
