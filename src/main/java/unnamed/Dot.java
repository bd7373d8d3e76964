/*
 * Plain holder for one moving shape's position, velocity, steering target, size and colour.
 */
package unnamed;

final class Dot {
	float velocityX = 0;
	float velocityY = 0;
	float posX;
	float posY;
	float targetX;
	float targetY;
	int size;
	int color;
}
