CREATE TABLE exam (
	id INTEGER PRIMARY KEY,
	question TEXT NOT NULL,
	options TEXT,
	answer TEXT NOT NULL,
	answer_desc TEXT,
	img_name TEXT,
	type INTEGER NOT NULL,
	favorite INTEGER NOT NULL DEFAULT 0,
	wrong INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE safe_test (
	id INTEGER PRIMARY KEY,
	question TEXT NOT NULL,
	options TEXT,
	answer TEXT NOT NULL,
	img_name TEXT,
	type INTEGER NOT NULL
);
