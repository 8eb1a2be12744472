/* Stand-in for the cocos2d-x game library (libcocos2dcpp) that KTVActivity loads: the game engine
   is not here, so playGame, which plays a gift animation in the engine, draws nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_allavel_huoxiu_KTVActivity_playGame(JNIEnv *env, jclass cls, jint gameType, jstring params)
{
}
