-- Stand-in for the real service's per-user database ("user"): a new user's file.
CREATE TABLE BODY_PARTS (BodyPartId INTEGER PRIMARY KEY, SkinToneId INTEGER NOT NULL DEFAULT 0, HairColorId INTEGER NOT NULL DEFAULT 0,
  TreatmentsCount INTEGER NOT NULL DEFAULT 0, PreviousTreatmentDate TEXT, NextTreatmentDate TEXT, EnergyLevelId INTEGER NOT NULL DEFAULT 0,
  TestsCount INTEGER NOT NULL DEFAULT 0, IsSevereSideEffects INTEGER NOT NULL DEFAULT 0, Status INTEGER NOT NULL DEFAULT 0,
  IsTreatmentSuspended INTEGER NOT NULL DEFAULT 0, IsSevereDiscomfort INTEGER NOT NULL DEFAULT 0);
-- Treatment ids are never reused, as the service's are not: a new plan's reply tells the removed treatments from the new ones.
CREATE TABLE TREATMENTS (TreatmentId INTEGER PRIMARY KEY AUTOINCREMENT, TreatmentDate TEXT NOT NULL, TreatmentBodyPartId INTEGER NOT NULL,
  TreatmentStatus INTEGER NOT NULL DEFAULT 0, DeviceCalendarEventId INTEGER NOT NULL DEFAULT -1, TreatmentNumber INTEGER NOT NULL DEFAULT 0,
  EnergyLevelId INTEGER, DiscomfortId INTEGER, SideEffectId INTEGER);
INSERT INTO BODY_PARTS (BodyPartId) VALUES (1), (2), (3), (4), (5), (6), (7), (8), (9);
