-- Stand-in for the game's data (not rebuilt): the quest and item definitions the stand-in server
-- builds into databases/goq.sqlite3 at start. One statement per line group, each ending in ';'.
-- Classes: 1 warrior (RUNNING), 2 mage (CHECK-IN), 3 druid (CYCLING). _params is JSON text,
-- _repeatable is 'true' or 'false', _stats names a statistic for the record quests.

CREATE TABLE quests (_id INTEGER, _classID INTEGER, _cata TEXT, _name TEXT, _description TEXT, _type TEXT, _params TEXT, _exp INTEGER, _mstone INTEGER, _coins INTEGER, _stats TEXT, _repeatable TEXT);

CREATE TABLE items (_id INTEGER, _name TEXT, _classID INTEGER, _category INTEGER, _description TEXT, _milestones INTEGER, _coins INTEGER);

-- Warrior: running
INSERT INTO quests VALUES (1, 1, 'RUNNING', 'First Steps', 'Run at least 10 metres.', 'RUN_ONCE', '{"DIST":10}', 50, 5, 10, '', 'true');
INSERT INTO quests VALUES (2, 1, 'RUNNING', 'One Kilometre', 'Run 1 km in one session.', 'RUN_ONCE', '{"DIST":1000}', 100, 10, 20, '', 'true');
INSERT INTO quests VALUES (3, 1, 'RUNNING', 'Five Kilometres', 'Run 5 km in one session.', 'RUN_ONCE', '{"DIST":5000}', 300, 30, 60, '', 'true');
INSERT INTO quests VALUES (4, 1, 'RUNNING', 'Three Runs', 'Finish your third run.', 'RUN_MAKE_X_RUNS', '{"RUNS":3}', 120, 10, 30, '', 'false');
INSERT INTO quests VALUES (5, 1, 'RUNNING', 'Ten Runs', 'Finish your tenth run.', 'RUN_MAKE_X_RUNS', '{"RUNS":10}', 400, 40, 100, '', 'false');
INSERT INTO quests VALUES (6, 1, 'RUNNING', 'Steady Legs', 'Reach 3 km in total, checked every 2nd run.', 'RUN_DIST_IN_RUNS', '{"DIST":3000,"RUNS":2}', 150, 15, 40, '', 'true');
INSERT INTO quests VALUES (7, 1, 'RUNNING', 'Long Haul', 'Reach 10 km in total, checked every 5th run.', 'RUN_DIST_IN_RUNS', '{"DIST":10000,"RUNS":5}', 350, 35, 90, '', 'true');
INSERT INTO quests VALUES (8, 1, 'RUNNING', 'First Record', 'Set your first longest run.', 'RUN_RECORD_DIST', '{}', 60, 5, 15, 'R_LONGEST_DIST_RUN', 'false');
INSERT INTO quests VALUES (9, 1, 'RUNNING', 'Beat Your Longest Run', 'Run at least as far as your longest run.', 'RUN_RECORD_DIST', '{}', 120, 12, 30, 'R_LONGEST_DIST_RUN', 'true');
INSERT INTO quests VALUES (10, 1, 'RUNNING', '1 km Time Trial', 'Run 1 km for the first time.', 'RUN_RECORD_DISTinTIME', '{"DIST":1000}', 100, 10, 25, 'R_1KM_RUN', 'false');
INSERT INTO quests VALUES (11, 1, 'RUNNING', 'Faster Kilometre', 'Beat your 1 km record.', 'RUN_RECORD_DISTinTIME', '{"DIST":1000}', 150, 15, 40, 'R_1KM_RUN', 'true');
INSERT INTO quests VALUES (12, 1, 'RUNNING', '5 km Time Trial', 'Run 5 km for the first time.', 'RUN_RECORD_DISTinTIME', '{"DIST":5000}', 250, 25, 60, 'R_5KM_RUN', 'false');
INSERT INTO quests VALUES (13, 1, 'RUNNING', 'Cooper Test', 'Run for 12 minutes.', 'RUN_RECORD_TIME', '{"TIME":720}', 200, 20, 50, 'R_12MIN_RUN', 'false');
INSERT INTO quests VALUES (14, 1, 'RUNNING', 'Better Cooper Test', 'Run further in 12 minutes than before.', 'RUN_RECORD_TIME', '{"TIME":720}', 250, 25, 60, 'R_12MIN_RUN', 'true');

-- Mage: check-in (each is its own group in the quest list)
INSERT INTO quests VALUES (21, 2, 'CHECK-IN', 'Visit a Library', 'Check in at a library.', 'CHECK_IN', '{"PLACE":"library"}', 80, 8, 20, '', 'true');
INSERT INTO quests VALUES (22, 2, 'CHECK-IN', 'Visit a Museum', 'Check in at a museum.', 'CHECK_IN', '{"PLACE":"museum"}', 100, 10, 25, '', 'true');
INSERT INTO quests VALUES (23, 2, 'CHECK-IN', 'Night at the Movies', 'Check in at a movie theater.', 'CHECK_IN', '{"PLACE":"movie_theater"}', 90, 9, 22, '', 'true');

-- Druid: cycling
INSERT INTO quests VALUES (31, 3, 'CYCLING', 'First Ride', 'Ride at least 20 metres.', 'RIDE_ONCE', '{"DIST":20}', 50, 5, 10, '', 'true');
INSERT INTO quests VALUES (32, 3, 'CYCLING', 'Five Kilometre Ride', 'Ride 5 km in one session.', 'RIDE_ONCE', '{"DIST":5000}', 150, 15, 35, '', 'true');
INSERT INTO quests VALUES (33, 3, 'CYCLING', 'Twenty Kilometre Ride', 'Ride 20 km in one session.', 'RIDE_ONCE', '{"DIST":20000}', 400, 40, 100, '', 'true');
INSERT INTO quests VALUES (34, 3, 'CYCLING', 'Three Rides', 'Finish your third ride.', 'RIDE_MAKE_X_RIDES', '{"RUNS":3}', 120, 10, 30, '', 'false');
INSERT INTO quests VALUES (35, 3, 'CYCLING', 'Ten Rides', 'Finish your tenth ride.', 'RIDE_MAKE_X_RIDES', '{"RUNS":10}', 400, 40, 100, '', 'false');
INSERT INTO quests VALUES (36, 3, 'CYCLING', 'First Long Ride', 'Set your first longest ride.', 'RIDE_RECORD_DIST', '{}', 60, 5, 15, 'R_LONGEST_DIST_BIKE', 'false');
INSERT INTO quests VALUES (37, 3, 'CYCLING', 'Beat Your Longest Ride', 'Ride at least as far as your longest ride.', 'RIDE_RECORD_DIST', '{}', 120, 12, 30, 'R_LONGEST_DIST_BIKE', 'true');
INSERT INTO quests VALUES (38, 3, 'CYCLING', '10 km Time Trial', 'Ride 10 km for the first time.', 'RIDE_RECORD_DISTinTIME', '{"DIST":10000}', 200, 20, 50, 'R_10KM_BIKE', 'false');
INSERT INTO quests VALUES (39, 3, 'CYCLING', 'Faster 10 km', 'Beat your 10 km record.', 'RIDE_RECORD_DISTinTIME', '{"DIST":10000}', 250, 25, 60, 'R_10KM_BIKE', 'true');
INSERT INTO quests VALUES (40, 3, 'CYCLING', '20 km Time Trial', 'Ride 20 km for the first time.', 'RIDE_RECORD_DISTinTIME', '{"DIST":20000}', 350, 35, 80, 'R_20KM_BIKE', 'false');

-- Items: _category 1 weapon, 2 armour; priced in milestones or in coins, never both
INSERT INTO items VALUES (101, 'Wooden Sword', 1, 1, 'A practice blade of oak.', 0, 100);
INSERT INTO items VALUES (102, 'Steel Sword', 1, 1, 'A sharp blade for real quests.', 40, 0);
INSERT INTO items VALUES (111, 'Leather Tunic', 1, 2, 'Light armour for long runs.', 0, 150);
INSERT INTO items VALUES (112, 'Chain Mail', 1, 2, 'Rings of steel, heavy but proud.', 60, 0);
INSERT INTO items VALUES (201, 'Oak Staff', 2, 1, 'A plain staff for a young mage.', 0, 100);
INSERT INTO items VALUES (202, 'Crystal Staff', 2, 1, 'A staff crowned with a crystal.', 40, 0);
INSERT INTO items VALUES (211, 'Apprentice Robe', 2, 2, 'The robe of a library regular.', 0, 150);
INSERT INTO items VALUES (212, 'Starry Robe', 2, 2, 'A robe stitched with stars.', 60, 0);
INSERT INTO items VALUES (301, 'Thorn Club', 3, 1, 'A club grown from a thorn bush.', 0, 100);
INSERT INTO items VALUES (302, 'Antler Staff', 3, 1, 'A staff topped with antlers.', 40, 0);
INSERT INTO items VALUES (311, 'Leaf Cloak', 3, 2, 'A cloak of woven leaves.', 0, 150);
INSERT INTO items VALUES (312, 'Bark Armour', 3, 2, 'Armour of hardened bark.', 60, 0);
