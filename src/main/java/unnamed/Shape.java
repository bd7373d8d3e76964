package unnamed;

// A class for storing shape data
final class Shape {
	float posX;
	float posY;
	float velX = 0;
	float velY = 0;
	float targetX;
	float targetY;
	int color;
	int size;
	int kind = 0;
}
