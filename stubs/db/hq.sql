-- Sample headquarters database "hq" for the SQL Server stand-in: the store list, the temporary
-- aliases that clerks register for unknown codes, and the aliases approved from them.
CREATE TABLE lista_tiendas (ID INT IDENTITY(1,1) PRIMARY KEY, Name NVARCHAR(50), IPAddr NVARCHAR(50),
    Port NVARCHAR(10), DBName NVARCHAR(50));
CREATE TABLE alias_temporales (ID INT IDENTITY(1,1) PRIMARY KEY, ItemID INT, Alias NVARCHAR(25),
    ItemLookupCode NVARCHAR(25), PhysicalInventoryID INT, Description NVARCHAR(30), QuantityCounted FLOAT,
    QuantityRefreshed FLOAT, Costo MONEY, StoreID INT, DateCreated DATETIME, Status INT);
CREATE TABLE Alias (ID INT IDENTITY(1,1) PRIMARY KEY, ItemID INT, Alias NVARCHAR(25));

-- The stand-in holds "tienda"; "norte" is a store whose database it does not hold.
INSERT INTO lista_tiendas (Name, IPAddr, Port, DBName) VALUES
    ('Tienda Centro', '127.0.0.1', '1433', 'tienda'), ('Tienda Norte', '127.0.0.1', '1433', 'norte');
-- One pending alias (status 0) and one already registered (status 1).
INSERT INTO alias_temporales (ItemID, Alias, ItemLookupCode, PhysicalInventoryID, Description, QuantityCounted,
    QuantityRefreshed, Costo, StoreID, DateCreated, Status) VALUES
    (1, '999000111', '7501001', 2, 'Martillo 16 oz', 3, 12, 4.50, 1, '2026-12-01 09:15:00', 0),
    (3, '999000333', '7501003', 1, 'Pintura blanca galon', 2, 8, 12.00, 1, '2026-11-02 09:00:00', 1);
INSERT INTO Alias (ItemID, Alias) VALUES (3, '999000333');
