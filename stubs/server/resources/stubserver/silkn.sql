-- Stand-in for the real service's public database ("silkn"): schema and plain invented seed rows.
-- The stub server runs it statement by statement (each ends with ';' at a line end), then
-- prefixes BuyNowUrl.BuyUrl with its own base URL.
CREATE TABLE Languages (LanguageId INTEGER PRIMARY KEY, LanguageCode TEXT NOT NULL UNIQUE, LanguageName TEXT NOT NULL);
CREATE TABLE Countries (CountryId INTEGER PRIMARY KEY, SupportEmail TEXT, SupportPhone TEXT, SupportURL TEXT, SupportTitle TEXT);
CREATE TABLE Countries_tr (CountryId INTEGER NOT NULL, LanguageId INTEGER NOT NULL, Country TEXT NOT NULL, PRIMARY KEY (CountryId, LanguageId));
CREATE TABLE Categories (CategoryId INTEGER PRIMARY KEY, CategoryOrder INTEGER NOT NULL DEFAULT 0);
CREATE TABLE Categories_tr (CategoryId INTEGER NOT NULL, LanguageId INTEGER NOT NULL, CategoryName TEXT, PRIMARY KEY (CategoryId, LanguageId));
CREATE TABLE Products (ProductId INTEGER PRIMARY KEY, CategoryId INTEGER NOT NULL, ProductImage TEXT, ProductImage_Small TEXT,
  ProductLogo TEXT, BuyUrl INTEGER NOT NULL DEFAULT 0, DisplayMode INTEGER NOT NULL, TextColor TEXT, IsBle INTEGER NOT NULL DEFAULT 0);
CREATE TABLE Products_tr (ProductId INTEGER NOT NULL, LanguageId INTEGER NOT NULL, ProductName TEXT, ProductTitle TEXT,
  ProductDescription TEXT, PRIMARY KEY (ProductId, LanguageId));
CREATE TABLE Discomforts (DiscomfortId INTEGER PRIMARY KEY);
CREATE TABLE Discomforts_tr (DiscomfortId INTEGER NOT NULL, LanguageId INTEGER NOT NULL, Discomfort TEXT, PRIMARY KEY (DiscomfortId, LanguageId));
CREATE TABLE SideEffects (EffectId INTEGER PRIMARY KEY);
CREATE TABLE SideEffects_tr (SideEffectId INTEGER NOT NULL, LanguageId INTEGER NOT NULL, SideEffect TEXT, PRIMARY KEY (SideEffectId, LanguageId));
CREATE TABLE Energy (EnergyId INTEGER PRIMARY KEY, Skin INTEGER NOT NULL UNIQUE, Test1 INTEGER NOT NULL DEFAULT 0,
  Test2 INTEGER NOT NULL DEFAULT 0, StartLevel INTEGER NOT NULL, MaxLevel INTEGER NOT NULL);
CREATE TABLE BuyNowUrl (BuyNowId INTEGER PRIMARY KEY, CountryId INTEGER NOT NULL, ProductId INTEGER NOT NULL, BuyUrl TEXT, UNIQUE (CountryId, ProductId));
CREATE TABLE Intervals (RowId INTEGER PRIMARY KEY, RegionId INTEGER NOT NULL, Days INTEGER NOT NULL, Amount INTEGER NOT NULL,
  HairFrom INTEGER NOT NULL, HairTo INTEGER NOT NULL, OrderId INTEGER NOT NULL);
CREATE TABLE Pulses (PulseId INTEGER PRIMARY KEY, RegionId INTEGER NOT NULL, TreatmentCountFrom INTEGER NOT NULL,
  TreatmentCountTo INTEGER NOT NULL, PulseCountMin INTEGER NOT NULL, PulseCountMax INTEGER NOT NULL);
CREATE TABLE TchiboInfinity (SerialNo TEXT NOT NULL PRIMARY KEY);

INSERT INTO Languages VALUES (1, 'en_US', 'English'), (2, 'fr_FR', 'Français'), (5, 'es_ES', 'Español'), (16, 'de_DE', 'Deutsch');

INSERT INTO Countries VALUES
  (1, 'support.us@glowline.example', '+1 555 0100', 'https://support.glowline.example/us', 'Glowline Support'),
  (7, 'support.fr@glowline.example', '+33 1 55 50 01 07', 'https://support.glowline.example/fr', 'Glowline Support'),
  (9, 'support.de@glowline.example', '+49 30 5550109', 'https://support.glowline.example/de', 'Glowline Support'),
  (12, 'support.es@glowline.example', '+34 91 555 0112', 'https://support.glowline.example/es', 'Glowline Support'),
  (23, 'support.uk@glowline.example', '+44 20 7946 0123', 'https://support.glowline.example/uk', 'Glowline Support');
INSERT INTO Countries_tr VALUES
  (1, 1, 'United States'), (7, 1, 'France'), (9, 1, 'Germany'), (12, 1, 'Spain'), (23, 1, 'United Kingdom'),
  (1, 2, 'États-Unis'), (7, 2, 'France'), (9, 2, 'Allemagne'), (12, 2, 'Espagne'), (23, 2, 'Royaume-Uni'),
  (1, 5, 'Estados Unidos'), (7, 5, 'Francia'), (9, 5, 'Alemania'), (12, 5, 'España'), (23, 5, 'Reino Unido'),
  (1, 16, 'Vereinigte Staaten'), (7, 16, 'Frankreich'), (9, 16, 'Deutschland'), (12, 16, 'Spanien'), (23, 16, 'Vereinigtes Königreich');

INSERT INTO Categories VALUES (1, 1), (2, 2);
INSERT INTO Categories_tr VALUES
  (1, 1, 'Hair removal'), (2, 1, 'Body care'), (1, 2, 'Épilation'), (2, 2, 'Soin du corps'),
  (1, 5, 'Depilación'), (2, 5, 'Cuidado corporal'), (1, 16, 'Haarentfernung'), (2, 16, 'Körperpflege');

-- DisplayMode: 0 products tab only, 1 tab and device picker, 2 device picker only.
INSERT INTO Products VALUES
  (3, 1, 'lumira_pro.png', 'lumira_pro_small.png', 'lumira_pro_logo.png', 1, 1, '#7B1FA2', 1),
  (5, 1, 'lumira_go.png', 'lumira_go_small.png', 'lumira_go_logo.png', 1, 1, '#00796B', 0),
  (20, 2, 'velvet_balm.png', 'velvet_balm_small.png', 'velvet_balm_logo.png', 1, 0, '#C2185B', 0),
  (21, 1, 'lumira_mini.png', 'lumira_mini_small.png', 'lumira_mini_logo.png', 0, 2, '#303F9F', 0);
INSERT INTO Products_tr VALUES
  (3, 1, 'Lumira Pro', 'Light hair removal with Bluetooth', 'Pairs with the app and sets its energy level by itself.'),
  (5, 1, 'Lumira Go', 'Light hair removal', 'A compact device for face and body.'),
  (20, 1, 'Velvet Balm', 'Soothing after-care balm', 'Calms the skin after a treatment.'),
  (21, 1, 'Lumira Mini', 'Small light hair removal', 'For small areas.'),
  (3, 2, 'Lumira Pro', 'Épilation à la lumière avec Bluetooth', 'Se connecte à l''application et règle son niveau d''énergie.'),
  (5, 2, 'Lumira Go', 'Épilation à la lumière', 'Un appareil compact pour le visage et le corps.'),
  (20, 2, 'Velvet Balm', 'Baume apaisant après soin', 'Apaise la peau après un traitement.'),
  (21, 2, 'Lumira Mini', 'Petite épilation à la lumière', 'Pour les petites zones.'),
  (3, 5, 'Lumira Pro', 'Depilación por luz con Bluetooth', 'Se conecta con la aplicación y ajusta su nivel de energía.'),
  (5, 5, 'Lumira Go', 'Depilación por luz', 'Un aparato compacto para cara y cuerpo.'),
  (20, 5, 'Velvet Balm', 'Bálsamo calmante para después', 'Calma la piel después de un tratamiento.'),
  (21, 5, 'Lumira Mini', 'Depilación por luz pequeña', 'Para zonas pequeñas.'),
  (3, 16, 'Lumira Pro', 'Lichtbasierte Haarentfernung mit Bluetooth', 'Verbindet sich mit der App und wählt die Energiestufe selbst.'),
  (5, 16, 'Lumira Go', 'Lichtbasierte Haarentfernung', 'Ein kompaktes Gerät für Gesicht und Körper.'),
  (20, 16, 'Velvet Balm', 'Beruhigender Pflegebalsam', 'Beruhigt die Haut nach einer Behandlung.'),
  (21, 16, 'Lumira Mini', 'Kleine lichtbasierte Haarentfernung', 'Für kleine Bereiche.');

-- The app sends the list position (0..4); position 4 is the severe one.
INSERT INTO Discomforts VALUES (0), (1), (2), (3), (4);
INSERT INTO Discomforts_tr VALUES
  (0, 1, 'None'), (1, 1, 'Slight'), (2, 1, 'Moderate'), (3, 1, 'Strong'), (4, 1, 'Severe'),
  (0, 2, 'Aucun'), (1, 2, 'Léger'), (2, 2, 'Modéré'), (3, 2, 'Fort'), (4, 2, 'Sévère'),
  (0, 5, 'Ninguna'), (1, 5, 'Leve'), (2, 5, 'Moderada'), (3, 5, 'Fuerte'), (4, 5, 'Grave'),
  (0, 16, 'Keine'), (1, 16, 'Leicht'), (2, 16, 'Mäßig'), (3, 16, 'Stark'), (4, 16, 'Schwer');
INSERT INTO SideEffects VALUES (0), (1), (2), (3), (4);
INSERT INTO SideEffects_tr VALUES
  (0, 1, 'None'), (1, 1, 'Slight redness'), (2, 1, 'Redness'), (3, 1, 'Swelling'), (4, 1, 'Blisters or burns'),
  (0, 2, 'Aucun'), (1, 2, 'Légère rougeur'), (2, 2, 'Rougeur'), (3, 2, 'Gonflement'), (4, 2, 'Cloques ou brûlures'),
  (0, 5, 'Ninguno'), (1, 5, 'Enrojecimiento leve'), (2, 5, 'Enrojecimiento'), (3, 5, 'Hinchazón'), (4, 5, 'Ampollas o quemaduras'),
  (0, 16, 'Keine'), (1, 16, 'Leichte Rötung'), (2, 16, 'Rötung'), (3, 16, 'Schwellung'), (4, 16, 'Blasen oder Verbrennungen');

-- One row per skin tone 1..6: test levels (0 = no such test), first-treatment level, cap.
INSERT INTO Energy VALUES (1, 1, 3, 4, 4, 5), (2, 2, 3, 4, 4, 5), (3, 3, 2, 3, 3, 4), (4, 4, 2, 0, 2, 4), (5, 5, 1, 0, 1, 3), (6, 6, 0, 0, 1, 2);

INSERT INTO BuyNowUrl (CountryId, ProductId, BuyUrl)
  SELECT c.CountryId, p.ProductId, 'buy/' || p.ProductId FROM Countries c, Products p WHERE p.DisplayMode IN (0, 1);

-- Cumulative buckets per region 1..9: dark hair (1..3) 4 treatments 14 days apart then 4 at 28 days,
-- light hair (4..6) 6 at 14 days then 4 at 21 days.
INSERT INTO Intervals (RegionId, Days, Amount, HairFrom, HairTo, OrderId)
  SELECT r.column1, b.column1, b.column2, b.column3, b.column4, b.column5
  FROM (VALUES (1), (2), (3), (4), (5), (6), (7), (8), (9)) r,
       (VALUES (14, 4, 1, 3, 1), (28, 4, 1, 3, 2), (14, 6, 4, 6, 1), (21, 4, 4, 6, 2)) b;

INSERT INTO Pulses (RegionId, TreatmentCountFrom, TreatmentCountTo, PulseCountMin, PulseCountMax)
  SELECT r.column1, b.column1, b.column2, b.column3, b.column4
  FROM (VALUES (1), (2), (3), (4), (5), (6), (7), (8), (9)) r,
       (VALUES (1, 4, 150, 250), (5, 99, 100, 200)) b;
