/*
 * Stand-in for libffmpeg.so, the FFmpeg demuxing and AAC decoding libraries that WGPlayer2 loads.
 * No codec is rebuilt: a sound file is read as it is, its bytes being the decoded sound
 * (16-bit stereo PCM at FFMPEG_SAMPLE_RATE). libaacplayer-jni.so calls these functions.
 */
#include <stdio.h>

#define FFMPEG_SAMPLE_RATE 44100
#define FFMPEG_CHANNELS 2
#define FFMPEG_BITS 16

/* The format of the sound that ffmpeg_read_frame gives: rate, channels, bits per sample. */
void ffmpeg_output_format(int *sampleRate, int *channels, int *bits) {
	*sampleRate = FFMPEG_SAMPLE_RATE;
	*channels = FFMPEG_CHANNELS;
	*bits = FFMPEG_BITS;
}

/* Opens a sound file; NULL when it cannot be read. */
void *ffmpeg_open_input(const char *path) {
	return fopen(path, "rb");
}

/* Moves to the byte offset of the sound; 0 on success. */
int ffmpeg_seek(void *input, long offset) {
	return fseek(input, offset, SEEK_SET);
}

/* Decodes the next frame into buf (at most size bytes); 0 at the end of the file. */
int ffmpeg_read_frame(void *input, unsigned char *buf, int size) {
	return (int) fread(buf, 1, size, input);
}

void ffmpeg_close_input(void *input) {
	fclose(input);
}
