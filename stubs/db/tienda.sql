-- Sample store database "tienda" for the SQL Server stand-in: the tables and columns that the
-- app's SQL uses, shaped like the store's point-of-sale database, with a little data to try.
CREATE TABLE Cashier (ID INT IDENTITY(1,1) PRIMARY KEY, Number NVARCHAR(9), Name NVARCHAR(50));
CREATE TABLE Department (ID INT IDENTITY(1,1) PRIMARY KEY, Name NVARCHAR(30), Code NVARCHAR(17));
CREATE TABLE Item (ID INT IDENTITY(1,1) PRIMARY KEY, ItemLookupCode NVARCHAR(25), Description NVARCHAR(30),
    ExtendedDescription NVARCHAR(1000), SubDescription1 NVARCHAR(30), SubDescription3 NVARCHAR(30),
    DepartmentID INT, Cost MONEY, Price MONEY, SalePrice MONEY, SaleEndDate DATETIME, Quantity FLOAT);
CREATE TABLE Alias (ID INT IDENTITY(1,1) PRIMARY KEY, ItemID INT, Alias NVARCHAR(25));
CREATE TABLE PhysicalInventory (ID INT IDENTITY(1,1) PRIMARY KEY, Code NVARCHAR(17), Description NVARCHAR(30),
    Status INT, OpenTime DATETIME, LastRefresh DATETIME, CloseTime DATETIME);
CREATE TABLE PhysicalInventoryEntry (ID INT IDENTITY(1,1) PRIMARY KEY, PhysicalInventoryID INT, ReasonCodeID INT,
    CountTime DATETIME, ItemID INT, BinLocation NVARCHAR(20), Price MONEY, Cost MONEY,
    QuantityCounted FLOAT, QuantityRefreshed FLOAT);
-- Stock movements, which the app reads through the view below.
CREATE TABLE ItemMovement (ID INT IDENTITY(1,1) PRIMARY KEY, ItemID INT, Type INT, Quantity FLOAT,
    DateTransferred DATETIME, CashierID INT, PONumber NVARCHAR(20), TransactionNumber INT);
CREATE VIEW ViewItemMovementHistory AS
    SELECT i.ItemLookupCode, m.Type, m.Quantity, m.DateTransferred, c.Name AS CashierName, m.PONumber, m.TransactionNumber
    FROM ItemMovement m JOIN Item i ON i.ID = m.ItemID LEFT JOIN Cashier c ON c.ID = m.CashierID;

-- Number 1 is the administrator, whom the login refuses.
INSERT INTO Cashier (Number, Name) VALUES ('1', 'Administrador'), ('101', 'Maria Gomez'), ('102', 'Jose Perez');
INSERT INTO Department (Name, Code) VALUES ('Ferreteria', '01'), ('Electricidad', '02'), ('Pintura', '03');
-- Item 2 is also reached through its alias, item 3 is on sale until 2099, item 4's sale is over.
INSERT INTO Item (ItemLookupCode, Description, ExtendedDescription, SubDescription1, SubDescription3, DepartmentID,
    Cost, Price, SalePrice, SaleEndDate, Quantity) VALUES
    ('7501001', 'Martillo 16 oz', 'Martillo de uña con mango de fibra de vidrio', 'MT-16', 'Truper', 1, 4.50, 8.95, 0, NULL, 12),
    ('7501002', 'Cinta aislante negra', NULL, 'CA-20', '3M', 2, 0.65, 1.25, 0, NULL, 40),
    ('7501003', 'Pintura blanca galon', NULL, 'PB-1', 'Glidden', 3, 12.00, 19.99, 15.99, '2099-12-31 23:59:59', 8),
    ('7501004', 'Brocha 2 pulgadas', NULL, NULL, NULL, 3, 1.10, 2.50, 1.99, '2020-01-31 23:59:59', 0);
INSERT INTO Alias (ItemID, Alias) VALUES (2, '0750100200017');
INSERT INTO PhysicalInventory (Code, Description, Status, OpenTime, LastRefresh, CloseTime) VALUES
    ('0000040', 'Conteo de pintura', 2, '2026-11-02 08:00:00', '2026-11-02 11:00:00', '2026-11-02 12:00:00'),
    ('0000041', 'Conteo de ferreteria', 1, '2026-12-01 08:00:00', '2026-12-01 10:30:00', NULL);
INSERT INTO PhysicalInventoryEntry (PhysicalInventoryID, ReasonCodeID, CountTime, ItemID, BinLocation, Price, Cost,
    QuantityCounted, QuantityRefreshed) VALUES
    (2, 7, '2026-12-01 10:00:00', 1, 'EACH', 8.95, 4.50, 10, 12),
    (2, 7, '2026-12-01 10:30:00', 2, 'EACH', 1.25, 0.65, 40, 40);
INSERT INTO ItemMovement (ItemID, Type, Quantity, DateTransferred, CashierID, PONumber, TransactionNumber) VALUES
    (1, 1, 24, '2026-10-05 09:00:00', 2, 'PO-1001', 0),
    (1, 99, -12, '2026-11-20 15:30:00', 2, '', 5501),
    (3, 99, -1, '2026-11-21 11:00:00', 3, '', 5512);
